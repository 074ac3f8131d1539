/*
 * Builds rating display data chosen by app property. Under Store, every product goes through
 * StoreSpecBuilder. Under Sas, a product does so only if isStore() holds. All other cases get an
 * empty spec.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isStore
import com.yahoo.mobile.client.android.monocle.util.StringUtils

class ProductRatingPresentSpecBuilder constructor(private val property: MNCAppProperty) {

    fun build(product: MNCProduct): ProductRatingPresentSpec {
        return when(property) {
            MNCAppProperty.Store -> StoreSpecBuilder(product).build()
            MNCAppProperty.Sas -> SasSpecBuilder(product).build()
            else -> ProductRatingPresentSpec()
        }
    }

    class StoreSpecBuilder constructor(private val product: MNCProduct) {
        fun build(): ProductRatingPresentSpec {
            val midasRating = product.midasRating
            // A score of zero or less gives an empty spec, so the rating count is never shown
            // without a score.
            return if (midasRating > 0f) {
                val ratingCount = product.midasRatingCount
                // The count is kept only when positive. It is passed as a string to
                // StringUtils.getMultiplePriceWithCommas, and a count of zero leaves the spec with
                // a score alone.
                if (ratingCount > 0) ProductRatingPresentSpec(midasRating,
                        StringUtils.getMultiplePriceWithCommas(ratingCount.toString()))
                else ProductRatingPresentSpec(midasRating)
            } else {
                ProductRatingPresentSpec()
            }
        }
    }

    class SasSpecBuilder constructor(private val product: MNCProduct) {
        fun build(): ProductRatingPresentSpec {
            return when {
                // Sas reuses the Store rules only for products where isStore() is true, so other
                // Sas products show no rating.
                product.isStore() -> StoreSpecBuilder(product).build()
                else -> ProductRatingPresentSpec()
            }
        }
    }
}
