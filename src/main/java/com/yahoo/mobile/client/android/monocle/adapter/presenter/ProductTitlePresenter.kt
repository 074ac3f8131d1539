/*
 * Writes the spec's name into a TextView; a null name is passed through unchanged.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.TextView

class ProductTitlePresenter(private val spec: ProductTitlePresentSpec) {

    fun bindTo(view: TextView) {
        view.text = spec.name
    }
}
