/*
 * Immutable label decision for the source button; null text means no label.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductSourceButtonPresentSpec(
        val text: String? = null
)
