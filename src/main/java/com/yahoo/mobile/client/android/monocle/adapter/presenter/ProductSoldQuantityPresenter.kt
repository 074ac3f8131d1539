/*
 * Shows the spec's text in a TextView, or collapses the view with GONE when there is no text.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import android.widget.TextView

class ProductSoldQuantityPresenter(private val spec: ProductSoldQuantityPresentSpec) {
    fun bindTo(view: TextView) {
        // Visibility is set in both branches, so a recycled view never keeps a stale state.
        spec.text?.let { text ->
            view.text = text
            view.visibility = View.VISIBLE
        } ?: run {
            view.visibility = View.GONE
        }
    }
}
