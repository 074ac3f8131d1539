/*
 * Chooses image-display settings for a product according to the app property passed in. Auction
 * and Yahoo each get a nested builder, and both nested builders take the scale type from the
 * enclosing itemTheme. Any other property gets the spec defaults with that scale type.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

internal class ProductImagePresentSpecBuilder(
        private val property: MNCAppProperty,
        private val itemTheme: MNCItemTheme) {

    fun build(
            conditionData: MNCSearchConditionData,
            product: MNCProduct,
            itemDecorator: IMNCSearchItemDecorator? = null
    ): ProductImagePresentSpec {
        return when (property) {
            MNCAppProperty.Auction -> AuctionSpecBuilder(conditionData, product, itemDecorator).build()
            MNCAppProperty.Yahoo -> OneECSpecBuilder(product).build()
            else -> ProductImagePresentSpec(product, itemTheme.imageScaleType)
        }
    }

    inner class AuctionSpecBuilder(
            private val conditionData: MNCSearchConditionData,
            private val product: MNCProduct,
            private val itemDecorator: IMNCSearchItemDecorator?) {

        fun build(): ProductImagePresentSpec {
            // A missing display mode counts as Grid, so ad preloading is still possible when the
            // UI spec leaves the mode unset.
            val displayMode = conditionData.uiSpec.displayMode ?: MNCDisplayMode.Grid
            // Preloading is on only when all three hold: grid mode, dynamic ads shown in the UI
            // spec, and the product's ad flagged dynamic. A null ad yields false. The top-right
            // factory comes from the decorator, or is null without one.
            return ProductImagePresentSpec(
                    product, itemTheme.imageScaleType,
                    preloadForAds = displayMode == MNCDisplayMode.Grid && conditionData.uiSpec.showDynamicAd && product.ad?.isDynamicAD ?: false,
                    topRightViewFactory = itemDecorator?.imageTopRightViewFactory
            )
        }
    }

    inner class OneECSpecBuilder(
            private val product: MNCProduct
    ) {

        fun build(): ProductImagePresentSpec {
            // Caps the carousel at a single image instead of the default six.
            return ProductImagePresentSpec(
                    product, itemTheme.imageScaleType,
                    imageLimit = 1
            )
        }
    }
}
