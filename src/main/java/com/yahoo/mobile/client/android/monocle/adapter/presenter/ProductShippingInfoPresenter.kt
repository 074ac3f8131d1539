/*
 * Copies the spec's text into a TextView. A null text leaves the view empty.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.TextView

class ProductShippingInfoPresenter constructor(private val spec: ProductShippingInfoPresentSpec) {

    fun bindTo(view: TextView) {
        spec.text.let { text ->
            view.text = text
        }
    }
}
