/*
 * Applies a mask spec to a TextView, setting its text and hiding the view when that text is null
 * or empty.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import android.widget.TextView

class ProductMaskPresenter(private val maskSpec: ProductMaskPresentSpec) {

    fun bindTo(view: TextView) {
        val text = maskSpec.text
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
