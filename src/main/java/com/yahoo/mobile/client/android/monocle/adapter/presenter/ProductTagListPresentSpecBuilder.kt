/*
 * Builds a ProductTagListPresentSpec for one product by joining the app-specific basic tags from
 * ProductTagSpecBuilder with optional custom tags from the item decorator's tag factory.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

internal class ProductTagListPresentSpecBuilder(
    private val property: MNCAppProperty,
    private val itemTheme: MNCItemTheme) {

    fun build(product: MNCProduct, itemDecorator: IMNCSearchItemDecorator?) : ProductTagListPresentSpec {
        // With no decorator or no factory, both custom fields stay null and only the basic tags
        // are shown.
        val customTagFactory = itemDecorator?.customTagFactory

        return ProductTagListPresentSpec(
            tagSpecList = ProductTagSpecBuilder().build(property, itemTheme, product),
            customTagDrawable = customTagFactory?.createTagWithImage(product),
            customTagSpec = customTagFactory?.createTagWithSpec(product))
    }
}
