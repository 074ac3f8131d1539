/*
 * Chooses the bottom actions a search result item shows, based on the app property given to the
 * constructor, and packs them into a ProductBottomActionPresentSpec. For Sas, Store and the two
 * auction properties, build makes a new nested builder on each call. HkShopping gets a fixed
 * like-button spec, and any other property gets the all-defaults spec. The nested builders read
 * only the product's status and kind, and for auctions also the search condition and the optional
 * decorator. They take their action ids from the companion constants.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCProductStatus
import com.yahoo.mobile.client.android.monocle.model.getProductStatus
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class ProductBottomActionPresentSpecBuilder(private val property: MNCAppProperty) {
    /**
     * conditionData and itemDecorator are read only on the auction path, and every other property
     * ignores them.
     */
    fun build(conditionData: MNCSearchConditionData, product: MNCProduct, itemDecorator: IMNCSearchItemDecorator? = null): ProductBottomActionPresentSpec {
        return when (property) {
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            MNCAppProperty.Store -> StoreSpecBuilder(product).build()
            MNCAppProperty.Auction, MNCAppProperty.HkAuction -> AuctionSpecBuilder(conditionData, product, itemDecorator).build()
            MNCAppProperty.HkShopping -> ProductBottomActionPresentSpec(bottomRightAction = likeButtonId, showLikeButton = true)
            else -> ProductBottomActionPresentSpec()
        }
    }

    /**
     * Shopping and SAS items follow different status rules. A Shopping item falls back to the more
     * button only when Discontinued, while a SAS item does so for any status other than Online.
     */
    class SasSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductBottomActionPresentSpec {
            val productState = product.getProductStatus()

            // For a combo pack the like button is hidden and the center action stays at -1, so
            // only the overflow action remains.
            val isComboPack = product.isComboPack()

            if (product.isShopping()) {
                // 下架
                if (productState == MNCProductStatus.Discontinued) {
                    return ProductBottomActionPresentSpec(bottomRightAction = moreButtonId, showMoreButton = true)
                }

                // 上架中（Shopping）
                return ProductBottomActionPresentSpec(bottomRightAction = overflowButtonId,
                        bottomCenterAction = if (isComboPack) -1 else likeButtonId,
                        showOverflowButton = true,
                        showLikeButton = !isComboPack)
            } else if (product.isSas()) {
                if (productState == MNCProductStatus.Online) {
                    return ProductBottomActionPresentSpec(bottomRightAction = overflowButtonId,
                            bottomCenterAction = if (isComboPack) -1 else likeButtonId,
                            showOverflowButton = true,
                            showLikeButton = !isComboPack)
                } else {
                    return ProductBottomActionPresentSpec(bottomRightAction = moreButtonId, showMoreButton = true)
                }
            } else {
                // Under the Sas property, a product that is neither Shopping nor SAS makes build
                // throw instead of getting a default spec.
                throw IllegalStateException("Unsupported property '${product.property}'")
            }
        }
    }

    /**
     * Store items show overflow and like when Online, and only the more button for any other
     * status.
     */
    class StoreSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductBottomActionPresentSpec {
            val status = product.getProductStatus()

            if (status == MNCProductStatus.Online) {
                return ProductBottomActionPresentSpec(bottomRightAction = overflowButtonId,
                        bottomCenterAction = likeButtonId,
                        showOverflowButton = true,
                        showLikeButton = true)
            } else {
                return ProductBottomActionPresentSpec(bottomRightAction = moreButtonId,
                        showMoreButton = true)
            }
        }
    }

    class AuctionSpecBuilder(private val conditionData: MNCSearchConditionData,
                             private val product: MNCProduct,
                             private val itemDecorator: IMNCSearchItemDecorator?) {
        fun build(): ProductBottomActionPresentSpec {
            // A decorator without a bottom-right factory is treated the same as no decorator.
            val factory = itemDecorator?.bottomRightViewFactory
            return when {
                // This case is checked first, so a supplied factory wins over the duplicate-item
                // rule. The product is carried along because the presenter needs it to bind the
                // factory's view.
                factory != null -> ProductBottomActionPresentSpec(bottomRightAction = bottomRightButtonId,
                        showBottomRightView = true,
                        bottomRightViewFactory = factory,
                        product = product)
                // The source button appears only for a duplicate item when nddGroupId is null or
                // empty. A duplicate item that has a non-empty group id falls through to the like
                // button.
                conditionData.nddGroupId.isNullOrEmpty() && product.isDuplicateItem -> ProductBottomActionPresentSpec(bottomRightAction = sourceButtonId,
                        showSourceButton = true)
                else -> ProductBottomActionPresentSpec(bottomRightAction = likeButtonId,
                        showLikeButton = true)
            }
        }
    }

    companion object {
        private val likeButtonId = R.id.ymnc_srp_item_like_button
        private val overflowButtonId = R.id.ymnc_srp_item_overflow_button
        private val moreButtonId = R.id.ymnc_srp_item_more_button
        private val sourceButtonId = R.id.ymnc_srp_item_source_button
        private val bottomRightButtonId = R.id.ymnc_srp_tag_bottom_right_button
    }
}
