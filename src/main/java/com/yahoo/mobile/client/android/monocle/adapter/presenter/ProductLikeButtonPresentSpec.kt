/*
 * Says whether a product's like button is shown, paired with that product.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

internal data class ProductLikeButtonPresentSpec(
        val visible: Boolean,
        val product: MNCProduct
)
