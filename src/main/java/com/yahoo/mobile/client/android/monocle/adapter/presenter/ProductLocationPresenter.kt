/*
 * Shows the location tag styled by ProductTagPresenter when the spec has a tagSpec, and sets it to
 * GONE otherwise.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.libs.mango.Tag

/**
 * Location tag presenter
 */
class ProductLocationPresenter(private val spec: ProductLocationPresentSpec) {

    fun bindTo(tag: Tag) {
        tag.visibility = if (spec.tagSpec != null) {
            ProductTagPresenter(spec.tagSpec).bindTo(tag)
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
