/*
 * Converts the older Prism result's items into MNCProduct objects.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResult

internal fun PrismResult.convertItems(): List<MNCProduct>? {
    return this.items?.mapNotNull { item ->
        if (item.price?.toDoubleOrNull() != null) {
            MNCProduct.Builder()
                .setItemUrl(item.url)
                .setTitle(item.title)
                .setCurrentPrice(item.price.toDouble())
                .setImageUrl(item.imageUrl)
                .setId(item.id)
                .build()
        } else {
            null
        }
    }
}
