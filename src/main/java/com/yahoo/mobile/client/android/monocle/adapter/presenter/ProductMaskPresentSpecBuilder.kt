/*
 * Chooses the mask label for a product from the app property and the product's status. build
 * dispatches on MNCAppProperty to one nested builder, and each builder maps getProductStatus()
 * either to a string resource or to an empty spec, which hides the mask. SasSpecBuilder also
 * splits by product kind: isShopping products use the shopping mapping, and isSas products are
 * handed to StoreSpecBuilder. The builders hold only the product and share no state, so each call
 * stands alone.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCProductStatus
import com.yahoo.mobile.client.android.monocle.model.getProductStatus
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping

class ProductMaskPresentSpecBuilder(private val property: MNCAppProperty) {

    /**
     * Properties other than Sas, Store and Auction get an empty spec, so no mask is shown.
     */
    fun build(product: MNCProduct): ProductMaskPresentSpec {
        return when (property) {
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            MNCAppProperty.Store -> StoreSpecBuilder(product).build()
            MNCAppProperty.Auction -> AuctionSpecBuilder(product).build()
            else -> ProductMaskPresentSpec()
        }
    }

    /**
     * Uses the same mapping as SasSpecBuilder's shopping branch: out of stock shows the
     * replenishment text, and discontinued shows the no-stock text.
     */
    class ShoppingSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductMaskPresentSpec {
            val productStatus = product.getProductStatus()
            return when (productStatus) {
                MNCProductStatus.OnlineNoStock -> ProductMaskPresentSpec(
                    string(R.string.ymnc_product_status_replenishment)
                )
                MNCProductStatus.Discontinued -> ProductMaskPresentSpec(
                    string(R.string.ymnc_product_status_nostock)
                )
                else -> ProductMaskPresentSpec()
            }
        }
    }

    /**
     * Store rules: OnlineNoStock shows the no-stock text, Online shows nothing, and every other
     * status, Discontinued included, shows the not-online text.
     */
    class StoreSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductMaskPresentSpec {
            val productStatus = product.getProductStatus()
            return when (productStatus) {
                MNCProductStatus.OnlineNoStock -> ProductMaskPresentSpec(
                    string(R.string.ymnc_product_status_nostock)
                )
                MNCProductStatus.Online -> ProductMaskPresentSpec()
                else -> ProductMaskPresentSpec(string(R.string.ymnc_product_status_noonline))
            }
        }
    }

    /**
     * Auction masks only OnlineNoStock; every other status, including Discontinued, shows no mask.
     */
    class AuctionSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductMaskPresentSpec {
            val productStatus = product.getProductStatus()
            return when (productStatus) {
                MNCProductStatus.OnlineNoStock -> ProductMaskPresentSpec(
                    string(R.string.ymnc_product_status_nostock)
                )
                else -> ProductMaskPresentSpec()
            }
        }
    }

    class SasSpecBuilder(private val product: MNCProduct) {
        private fun buildShoppingSpec(): ProductMaskPresentSpec {
            val productStatus = product.getProductStatus()
            return when (productStatus) {
                MNCProductStatus.OnlineNoStock -> ProductMaskPresentSpec(
                    string(R.string.ymnc_product_status_replenishment)
                )
                MNCProductStatus.Discontinued -> ProductMaskPresentSpec(
                    string(R.string.ymnc_product_status_nostock)
                )
                else -> ProductMaskPresentSpec()
            }
        }

        /**
         * isShopping is checked first, so a product for which both checks hold gets the shopping
         * mapping; if neither holds, there is no mask.
         */
        fun build(): ProductMaskPresentSpec {
            return when {
                product.isShopping() -> buildShoppingSpec()
                product.isSas() -> StoreSpecBuilder(product).build()
                else -> ProductMaskPresentSpec()
            }
        }
    }
}
