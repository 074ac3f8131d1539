/*
 * Chooses which top-tag drawable, if any, a product shows, based on the app property. Yahoo
 * products and Sas shopping products get the fast-delivery tag when they have Fast delivery. Sas
 * products get none, and other properties get no tag.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCDeliveryType
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping

class ProductTopTagPresentSpecBuilder(private val property: MNCAppProperty) {

    fun build(product: MNCProduct): ProductTopTagPresentSpec {
        return when (property) {
            MNCAppProperty.Sas     -> SasSpecBuilder(product).build()
            MNCAppProperty.Yahoo   -> ProductTopTagPresentSpec(if (product.hasDeliveryType(MNCDeliveryType.Fast)) R.drawable.ymnc_tag_fast_delivery else null)
            else                   -> ProductTopTagPresentSpec()
        }
    }

    class SasSpecBuilder(private val product: MNCProduct) {

        private fun buildFastDeliveryTag(): ProductTopTagPresentSpec {
            return ProductTopTagPresentSpec(if (product.hasDeliveryType(MNCDeliveryType.Fast)) R.drawable.ymnc_tag_fast_delivery else null)
        }

        fun build(): ProductTopTagPresentSpec {
            // Under the Sas property, a product that is neither shopping nor Sas throws
            // IllegalStateException, so callers must pass only those kinds; shopping is checked
            // first, so it wins if both match.
            return when {
                product.isShopping() -> buildFastDeliveryTag()
                product.isSas()      -> ProductTopTagPresentSpec()
                else                 -> throw IllegalStateException("Unsupported property ${product.property}")
            }
        }
    }
}
