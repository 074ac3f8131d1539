/*
 * Applies a play-button spec to a list item. It either shows or hides a standalone play button, or
 * sets the video flag on a grid item's image indicator.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import android.widget.ImageView
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCGridItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder

class ProductPlayButtonPresenter(private val spec: ProductPlayButtonPresentSpec) {
    fun bindTo(view: ImageView) {
        // GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
        view.visibility = if (spec.showPlayButton) View.VISIBLE else View.GONE
    }

    fun bindTo(holder: MNCItemViewHolder) {
        // In indicator mode, holders that are not MNCGridItemViewHolder are left untouched, and
        // their play button is not hidden either.
        if (spec.showOnImageIndicator) {
            if (holder is MNCGridItemViewHolder) {
                holder.imageIndicator.setShowVideoIndicator(spec.showPlayButton)
            }
        } else {
            // A null play button means the holder has no such view, so nothing is bound.
            holder.playButton?.let {
                bindTo(it)
            }
        }
    }
}
