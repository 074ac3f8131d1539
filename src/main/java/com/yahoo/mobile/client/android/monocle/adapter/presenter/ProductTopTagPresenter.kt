/*
 * Shows the spec's drawable in an ImageView, or hides the view with GONE when the resource id is
 * null, leaving the old image in place.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import android.widget.ImageView

class ProductTopTagPresenter(private val spec: ProductTopTagPresentSpec) {

    fun bindTo(view: ImageView) {
        val visibility: Int
        if (spec.drawableResId != null) {
            view.setImageResource(spec.drawableResId)
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        view.visibility = visibility
    }
}
