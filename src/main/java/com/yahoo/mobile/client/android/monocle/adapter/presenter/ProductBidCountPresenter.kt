/*
 * Shows the spec's count text on the label, or hides the label with GONE when there is no text.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import android.widget.TextView

internal class ProductBidCountPresenter(private val spec: ProductBidCountPresentSpec) {
    fun bindTo(view: TextView) {
        if (spec.text != null) {
            view.text = spec.text
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }
}
