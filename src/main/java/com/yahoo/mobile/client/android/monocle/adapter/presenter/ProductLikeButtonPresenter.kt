/*
 * Applies a like-button spec to an item view holder: sets the button's visibility, tags it with
 * the product, and passes the product to the holder's container.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

internal class ProductLikeButtonPresenter(private val spec: ProductLikeButtonPresentSpec) {

    /**
     * Binding data to a like button
     */
    fun bindTo(holder: MNCItemViewHolder) {
        val buttonView = holder.likeButton
        if (buttonView != null) {
            buttonView.visibility = if (spec.visible) View.VISIBLE else View.GONE
            buttonView.setTag(R.id.ymnc_srp_tag_product, spec.product)
        }
        // This runs even when the holder has no like button.
        holder.container.setData(spec.product)
    }

}
