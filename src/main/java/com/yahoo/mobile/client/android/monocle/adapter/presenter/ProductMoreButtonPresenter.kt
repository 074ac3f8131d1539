/*
 * Binds a more-button spec to an MNCMoreButton, showing the button only when the spec has an
 * action.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View.GONE
import android.view.View.VISIBLE
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton

class ProductMoreButtonPresenter(private val spec: ProductMoreButtonPresentSpec) {

    fun bindTo(
        moreButton: MNCMoreButton
    ) {
        val action = spec.action
        // Hiding leaves the previous text, color and tags untouched.
        if (action == null) {
            moreButton.visibility = GONE
        } else {
            moreButton.text = spec.text
            // A null color keeps whatever color the button already had.
            spec.textColor?.let {
                moreButton.setTextColor(it)
            }

            // The product and action are stored as view tags so they can be read back from the
            // view.
            moreButton.setTag(R.id.ymnc_srp_tag_more_button_product, spec.product)
            moreButton.setTag(R.id.ymnc_srp_tag_more_button_action, spec.action)

            moreButton.visibility = VISIBLE
        }
    }
}
