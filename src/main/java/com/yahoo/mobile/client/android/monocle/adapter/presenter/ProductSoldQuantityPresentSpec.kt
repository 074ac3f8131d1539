/*
 * Immutable result of the sold-quantity decision; null text means hide.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductSoldQuantityPresentSpec(
        val text: String? = null
)
