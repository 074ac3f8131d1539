/*
 * Holds the optional mask text; null or empty means the mask is hidden.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductMaskPresentSpec(
    val text: String? = null
)
