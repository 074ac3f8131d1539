/*
 * Decides whether a product shows a see-similar more button and how it looks. build dispatches on
 * the app property. SasSpecBuilder and StoreSpecBuilder are inner classes so that they can read
 * theme.linkColor for the button color. A filled spec always carries the see-similar text, the
 * link color, the product and MNCMoreButtonAction.Similar, while an empty spec hides the button.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCProductStatus
import com.yahoo.mobile.client.android.monocle.model.getProductStatus
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping

class ProductMoreButtonPresentSpecBuilder(
    private val property: MNCAppProperty,
    private val theme: MNCTheme
) {

    /**
     * Only the Sas and Store properties can show the button; any other property returns an empty
     * spec.
     */
    fun build(product: MNCProduct): ProductMoreButtonPresentSpec {
        return when (property) {
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            MNCAppProperty.Store -> StoreSpecBuilder(product).build()
            else -> ProductMoreButtonPresentSpec()
        }
    }

    inner class SasSpecBuilder(private val product: MNCProduct) {

        private fun buildShoppingSpec(): ProductMoreButtonPresentSpec {
            val productStatus = product.getProductStatus()
            return when (productStatus) {
                // For shopping products only Discontinued offers similar items; out-of-stock ones
                // show no button.
                MNCProductStatus.Discontinued -> {
                    ProductMoreButtonPresentSpec(
                        string(R.string.ymnc_item_see_similar),
                        theme.linkColor,
                        product,
                        MNCMoreButtonAction.Similar
                    )
                }
                else -> ProductMoreButtonPresentSpec()
            }
        }
        /**
         * Unlike the mask builder, a product that is neither shopping nor Sas throws
         * IllegalStateException here instead of getting an empty spec.
         */
        fun build(): ProductMoreButtonPresentSpec {
            return when {
                product.isShopping() -> buildShoppingSpec()
                product.isSas() -> StoreSpecBuilder(product).build()
                else -> throw IllegalStateException("Unsupported property " + product.property)
            }
        }
    }

    inner class StoreSpecBuilder(private val product: MNCProduct) {

        fun build(): ProductMoreButtonPresentSpec {
            val productStatus = product.getProductStatus()
            return when (productStatus) {
                // Online is the only status without a button; OnlineNoStock, Discontinued and any
                // other status offer similar items.
                MNCProductStatus.Online -> {
                    ProductMoreButtonPresentSpec()
                }
                else -> {
                    ProductMoreButtonPresentSpec(
                        string(R.string.ymnc_item_see_similar),
                        theme.linkColor,
                        product,
                        MNCMoreButtonAction.Similar
                    )
                }
            }
        }
    }
}
