/*
 * Builds the play-button flags for a product from the app property set at construction. In both
 * branches the play button follows whether the product has video, and only the indicator flag
 * depends on the property.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class ProductPlayButtonPresentSpecBuilder(private val property: MNCAppProperty) {
    fun build(product: MNCProduct): ProductPlayButtonPresentSpec {
        // Only Sas routes the video state to the image indicator; every other property leaves it
        // off and relies on the separate play button.
        return when (property) {
            MNCAppProperty.Sas -> {
                ProductPlayButtonPresentSpec(
                    showPlayButton = product.hasVideo(),
                    showOnImageIndicator = true
                )
            }
            else -> {
                ProductPlayButtonPresentSpec(
                    showPlayButton = product.hasVideo(),
                    showOnImageIndicator = false
                )
            }
        }
    }
}
