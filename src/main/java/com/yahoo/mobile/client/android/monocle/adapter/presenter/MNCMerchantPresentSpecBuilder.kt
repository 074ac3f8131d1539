/*
 * Turns a seller into an MNCMerchantPresentSpec, using field rules chosen by the app property
 * given to the outer builder. The outer build hands the work to one of three nested builders, for
 * Store, Auction and Sas. For any other property it builds a plain spec itself. Each nested
 * builder reads only its seller and the like-button style from the search condition data. All four
 * paths fill name, logo, product count and like-button style the same way and differ only in badge
 * and rating.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.shouldShowBadge
import com.yahoo.mobile.client.android.monocle.uimodel.MNCLikeButtonStyle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.likeButtonStyleForSeller

/**
 * Merchant present spec builder
 **/
internal class MNCMerchantPresentSpecBuilder(
    private val property: MNCAppProperty
) {

    /**
     * Builder for SAS store spec.
     *
     * @param conditionData the search condition data.
     * @param merchant merchant (aka. seller) data object.
     */
    class SasSpecBuilder(
        private val conditionData: MNCSearchConditionData,
        private val merchant: MNCSeller
    ) {

        /**
         * Fills every spec field positionally. The badge icon comes from the Sas property, while
         * badge visibility and rating depend on the seller.
         */
        fun build(): MNCMerchantPresentSpec {
            val storeName: String = merchant.storeName
            val storeLogo: String? = merchant.storeLogo
            val badgeIcon = MNCAppProperty.Sas.merchantBadgeIcon
            val showBadge: Boolean = merchant.shouldShowBadge()
            val productCount: String = formatProductCount(merchant.productCount)
            // Rating text is produced only for a positive average. For example, ratingAvg 0 gives
            // a null rating, while ratingAvg 4.5 is passed as the argument of ymnc_store_rating.
            val rating: String? = if (merchant.ratingAvg > 0) {
                string(R.string.ymnc_store_rating, merchant.ratingAvg)
            } else {
                null
            }
            // Read from the UI spec of the search condition and may be null, in which case the
            // spec carries no custom style.
            val likeButtonStyle: MNCLikeButtonStyle? =
                conditionData.uiSpec.likeButtonStyleForSeller

            return MNCMerchantPresentSpec(
                merchant,
                storeName,
                storeLogo,
                showBadge,
                badgeIcon,
                productCount,
                rating,
                likeButtonStyle
            )
        }
    }

    /**
     * Builder for store spec.
     *
     * @param conditionData the search condition data.
     * @param merchant merchant (aka. seller) data object.
     */
    class StoreSpecBuilder(
        private val conditionData: MNCSearchConditionData,
        private val merchant: MNCSeller
    ) {

        /**
         * Works like the Sas path except for where the badge icon comes from and how the rating is
         * set.
         */
        fun build(): MNCMerchantPresentSpec {
            val storeName: String = merchant.storeName
            val storeLogo: String? = merchant.storeLogo
            val badgeIcon = MNCAppProperty.Store.merchantBadgeIcon
            val showBadge: Boolean = merchant.shouldShowBadge()
            val productCount: String = formatProductCount(merchant.productCount)
            // Unlike the Sas path, the average is not checked, so a seller with ratingAvg 0 still
            // gets a rating string built from 0.
            val rating: String = string(R.string.ymnc_store_rating, merchant.ratingAvg)
            val likeButtonStyle: MNCLikeButtonStyle? =
                conditionData.uiSpec.likeButtonStyleForSeller

            return MNCMerchantPresentSpec(
                merchant,
                storeName,
                storeLogo,
                showBadge,
                badgeIcon,
                productCount,
                rating,
                likeButtonStyle
            )
        }
    }

    /**
     * Builder for auction spec.
     *
     * @param conditionData the search condition data.
     * @param merchant merchant (aka. seller) data object.
     */
    class AuctionSpecBuilder(
        private val conditionData: MNCSearchConditionData,
        private val merchant: MNCSeller
    ) {

        /**
         * Auction specs never show a badge, because showBadge and badgeIconResId keep their
         * defaults of false and null.
         */
        fun build(): MNCMerchantPresentSpec {
            val likeButtonStyle: MNCLikeButtonStyle? =
                conditionData.uiSpec.likeButtonStyleForSeller
            // The rating slot carries like-count text built from ratingCount, not the average
            // rating.
            return MNCMerchantPresentSpec(
                merchant,
                merchant.storeName,
                merchant.storeLogo,
                productCount = formatProductCount(merchant.productCount),
                rating = string(R.string.ymnc_store_like_count, merchant.ratingCount),
                customLikeButtonStyle = likeButtonStyle
            )
        }
    }

    fun build(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller
    ): MNCMerchantPresentSpec {
        // Only Store, Auction and Sas get a dedicated builder. Any other property falls through to
        // the else branch.
        return when (property) {
            MNCAppProperty.Store -> {
                StoreSpecBuilder(conditionData, merchant).build()
            }
            MNCAppProperty.Auction -> {
                AuctionSpecBuilder(conditionData, merchant).build()
            }
            MNCAppProperty.Sas -> {
                SasSpecBuilder(conditionData, merchant).build()
            }
            else -> {
                // Fallback spec with no badge and a null rating. It keeps only name, logo, product
                // count and like-button style.
                MNCMerchantPresentSpec(
                    merchant,
                    merchant.storeName,
                    merchant.storeLogo,
                    productCount = formatProductCount(merchant.productCount),
                    customLikeButtonStyle = conditionData.uiSpec.likeButtonStyleForSeller
                )
            }
        }
    }
}
