/*
 * Turns search results into a MerchantDdPresentSpec for a single merchant. build chooses a
 * merchant list, takes either a seeded random entry or the first, and passes it with the list size
 * to a factory for the current app property. The three factories differ in rating text,
 * more-button label and logo badge. Each factory shows the like button, and shows the more button
 * only when there is more than one merchant. An empty list or an unhandled property yields the
 * default spec, which has no merchant.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.getDisplayRatingAvg
import com.yahoo.mobile.client.android.monocle.model.shouldShowBadge
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.likeButtonStyleForSeller

import kotlin.random.Random

internal class MerchantDdPresentSpecBuilder(
    private val property: MNCAppProperty
) {
    /**
     * randomSeed only matters when shuffling is on. A fixed seed makes the pick repeatable, for
     * example in tests.
     */
    fun build(
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult?,
        merchantBackfillResult: MNCSearchResult?,
        randomSeed: Long = System.currentTimeMillis(),
    ): MerchantDdPresentSpec {
        // The store DD list wins over backfill sellers only by nullness. A non-null but empty
        // storeDds list is used as it is and leads to the empty spec below, without using the
        // backfill.
        val merchantList: List<MNCSeller> = searchResult?.storeDds
            ?: merchantBackfillResult?.sellers
            ?: emptyList()

        if (merchantList.isEmpty()) {
            return MerchantDdPresentSpec()
        }

        // A Random with the same seed draws the same index for a list of the same size, so equal
        // inputs give the same merchant.
        val merchant = if (conditionData.uiSpec.shuffleMerchantDD) {
            merchantList.random(Random(randomSeed))
        } else {
            merchantList.first()
        }
        // The count covers the whole list, not only the chosen merchant. With two or more entries
        // the more button is shown.
        val merchantCount = merchantList.size

        return when (property) {
            MNCAppProperty.Sas -> createSasPresentSpec(conditionData, merchant, merchantCount)
            MNCAppProperty.Store -> createStorePresentSpec(conditionData, merchant, merchantCount)
            MNCAppProperty.Auction -> createAuctionPresentSpec(conditionData, merchant, merchantCount)
            else -> MerchantDdPresentSpec()
        }
    }

    /**
     * Rating text is the formatted average rating. The more button keeps the presenter's default
     * label because moreButtonText is null.
     */
    private fun createStorePresentSpec(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        merchantCount: Int,
    ): MerchantDdPresentSpec {
        return MerchantDdPresentSpec(
            merchant = merchant,
            logoUrl = merchant.logoUrl,
            merchantName = merchant.storeName,
            showFlagshipBadge = false,
            showMoreButton = merchantCount > 1,
            moreButtonText = null,
            showLogoBadge = false,
            logoBadgeResId = null,
            showRating = true,
            ratingScore = string(R.string.ymnc_store_rating, merchant.getDisplayRatingAvg()),
            showLikeButton = true,
            customLikeButtonStyle = conditionData.uiSpec.likeButtonStyleForSeller,
        )
    }

    private fun createAuctionPresentSpec(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        merchantCount: Int,
    ): MerchantDdPresentSpec {
        return MerchantDdPresentSpec(
            merchant = merchant,
            logoUrl = merchant.logoUrl,
            merchantName = merchant.storeName,
            showFlagshipBadge = false,
            showMoreButton = merchantCount > 1,
            moreButtonText = string(R.string.ymnc_more_sellers),
            showLogoBadge = false,
            logoBadgeResId = null,
            showRating = true,
            ratingScore = if (MNCConfigManager.isEnableNewStoreDd) {
                string(R.string.ymnc_store_like_count, merchant.storeLikeCount)
            } else {
                merchant.storeLikeCount.toString()
            },
            showLikeButton = true,
            customLikeButtonStyle = conditionData.uiSpec.likeButtonStyleForSeller,
        )
    }

    /**
     * Only this variant can show a logo badge, using the configured badge icon when the merchant
     * qualifies. The rating is hidden.
     */
    private fun createSasPresentSpec(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        merchantCount: Int,
    ): MerchantDdPresentSpec {
        return MerchantDdPresentSpec(
            merchant = merchant,
            logoUrl = merchant.logoUrl,
            merchantName = merchant.storeName,
            showFlagshipBadge = false,
            showMoreButton = merchantCount > 1,
            moreButtonText = null,
            showLogoBadge = merchant.shouldShowBadge(),
            logoBadgeResId = MonocleEnvironment.config.appProperty.merchantBadgeIcon,
            showRating = false,
            ratingScore = null,
            showLikeButton = true,
            customLikeButtonStyle = conditionData.uiSpec.likeButtonStyleForSeller,
        )
    }
}
