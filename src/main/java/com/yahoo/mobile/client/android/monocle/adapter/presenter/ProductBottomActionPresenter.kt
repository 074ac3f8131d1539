/*
 * Applies a ProductBottomActionPresentSpec to an item view holder by setting the content ids of
 * both action slots and the visibility of each optional button.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

class ProductBottomActionPresenter(private val spec: ProductBottomActionPresentSpec) {

    fun bindTo(holder: MNCItemViewHolder) {
        holder.bottomRightAction.setContentId(spec.bottomRightAction)
        holder.bottomCenterAction.setContentId(spec.bottomCenterAction)
        // Buttons the holder lacks are skipped. Each button that is present is made visible or
        // GONE on every bind, so no visibility carries over from an earlier item.
        holder.overflowButton?.visibility = if (spec.showOverflowButton) View.VISIBLE else View.GONE
        holder.likeButton?.visibility = if (spec.showLikeButton) View.VISIBLE else View.GONE
        holder.sourceButton?.visibility = if (spec.showSourceButton) View.VISIBLE else View.GONE
        holder.moreButton?.visibility = if (spec.showMoreButton) View.VISIBLE else View.GONE

        holder.bottomRightButton?.let {
            if (spec.showBottomRightView) {
                val factory = spec.bottomRightViewFactory
                val product = spec.product
                // The factory binds only when both it and the product are present, but the button
                // is shown whenever the spec asks for it.
                if (product != null && factory != null) {
                    factory.bindView(it, product)
                }
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
