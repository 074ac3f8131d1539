package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.TextView

/**
 * Copies the spec's text, null included, straight onto the TextView.
 */
class ProductSourceButtonPresenter(private val spec: ProductSourceButtonPresentSpec) {
    fun bindTo(view: TextView) {
        // Visibility is left unchanged, so a null text only clears the label.
        view.text = spec.text
    }
}
