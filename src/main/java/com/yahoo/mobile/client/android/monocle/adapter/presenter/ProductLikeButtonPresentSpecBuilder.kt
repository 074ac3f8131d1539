/*
 * Decides like-button visibility for a product from the app property. HkAuction and Auction share
 * one rule, Store checks product status, and Sas branches on the product's own kind. HkShopping
 * always shows the button and any other property hides it. The nested builders are plain classes,
 * so SasSpecBuilder can call StoreSpecBuilder directly.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCProductStatus
import com.yahoo.mobile.client.android.monocle.model.getProductStatus
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

internal class ProductLikeButtonPresentSpecBuilder(private val property: MNCAppProperty) {

    fun build(conditionData: MNCSearchConditionData, product: MNCProduct): ProductLikeButtonPresentSpec {
        return when(property) {
            MNCAppProperty.HkAuction -> AuctionSpecBuilder(conditionData, product).build()
            MNCAppProperty.Auction -> AuctionSpecBuilder(conditionData, product).build()
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            MNCAppProperty.HkShopping -> ProductLikeButtonPresentSpec(true, product)
            MNCAppProperty.Store -> StoreSpecBuilder(product).build()
            else -> ProductLikeButtonPresentSpec(false, product)
        }
    }

    class SasSpecBuilder(private val product: MNCProduct) {

        fun build(): ProductLikeButtonPresentSpec {
            return when {
                // Order matters: a combo pack is hidden before the shopping or Sas checks run. A
                // product matching none of the three throws IllegalStateException.
                product.isComboPack() -> ProductLikeButtonPresentSpec(false, product)

                // Shopping items stay visible in every status but Discontinued, unlike the Store
                // rule, which shows only Online.
                product.isShopping() -> when (product.getProductStatus()) {
                    MNCProductStatus.Discontinued -> ProductLikeButtonPresentSpec(false, product)
                    else -> ProductLikeButtonPresentSpec(true, product)
                }

                product.isSas() -> StoreSpecBuilder(product).build()

                else -> throw IllegalStateException("Unsupported property '${product.property}'")
            }
        }

    }

    class AuctionSpecBuilder(
            private val conditionData: MNCSearchConditionData,
            private val product: MNCProduct) {

        fun build(): ProductLikeButtonPresentSpec {
            // Visible when an ndd group id is set or the item is not a duplicate. It is hidden
            // only for a duplicate item with a null or empty group id.
            return if (!conditionData.nddGroupId.isNullOrEmpty() || !product.isDuplicateItem) {
                ProductLikeButtonPresentSpec(true, product)
            } else {
                ProductLikeButtonPresentSpec(false, product)
            }
        }

    }

    class StoreSpecBuilder(private val product: MNCProduct) {

        fun build(): ProductLikeButtonPresentSpec {
            return when (product.getProductStatus()) {
                MNCProductStatus.Online -> ProductLikeButtonPresentSpec(true, product)
                else                    -> ProductLikeButtonPresentSpec(false, product)
            }
        }

    }

}
