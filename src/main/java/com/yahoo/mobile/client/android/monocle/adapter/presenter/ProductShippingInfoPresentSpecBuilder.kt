/*
 * Produces shipping text for a product, and only under the Sas property. Shopping products are
 * described by delivery type. Other Sas products are described by their fee type. Everything else
 * yields a null text. Texts come from string resources, with the fee amount and condition passed
 * as format arguments.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCDeliveryType
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping

class ProductShippingInfoPresentSpecBuilder constructor(private val property: MNCAppProperty) {

    fun build(product: MNCProduct): ProductShippingInfoPresentSpec {
        return when(property) {
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            else -> ProductShippingInfoPresentSpec()
        }
    }

    class SasSpecBuilder constructor(private val product: MNCProduct) {

        private fun buildFeeSpec(): ProductShippingInfoPresentSpec {
            val feeType = product.shippingInfo?.feeType
            val fee = product.shippingInfo?.fee

            // A missing shippingInfo or fee type gives an empty spec.
            if(feeType == null) return ProductShippingInfoPresentSpec()

            // Fee types are matched as exact, case-sensitive strings. Any other value gives an
            // empty spec.
            return when (feeType) {
                "Fixed" -> ProductShippingInfoPresentSpec(
                        string(R.string.ymnc_shipping_fee_fixed, fee?.amount))
                "PriceLine" -> ProductShippingInfoPresentSpec(
                        string(R.string.ymnc_shipping_fee_price_line, fee?.amount, fee?.condition))
                "Free" -> ProductShippingInfoPresentSpec(
                        string(R.string.ymnc_shipping_fee_free))
                else -> ProductShippingInfoPresentSpec()
            }
        }

        private fun buildDeliveryTypeSpec(): ProductShippingInfoPresentSpec {
            // Delivery types are checked in order: Home, then Store, then Fast. A product offering
            // several of them shows the text of the first one matched.
            return when {
                product.hasDeliveryType(MNCDeliveryType.Home) -> ProductShippingInfoPresentSpec(
                        string(R.string.ymnc_shipping_fee_free))
                product.hasDeliveryType(MNCDeliveryType.Store) -> ProductShippingInfoPresentSpec(
                        string(R.string.ymnc_shipping_fee_by_store))
                product.hasDeliveryType(MNCDeliveryType.Fast) -> ProductShippingInfoPresentSpec(
                        string(R.string.ymnc_shipping_fee_by_fast))
                else -> ProductShippingInfoPresentSpec()
            }
        }

        fun build(): ProductShippingInfoPresentSpec {
            // isShopping is checked before isSas. A product for which both hold is described by
            // delivery type, not by fee.
            return when {
                product.isShopping() -> buildDeliveryTypeSpec()
                product.isSas() -> buildFeeSpec()
                else -> ProductShippingInfoPresentSpec()
            }
        }
    }
}
