/*
 * Holds a list-style product cell: it adds a single image view to the MNCItemViewHolder fields and
 * sets up click handling in init.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

class MNCListItemViewHolder(view: View) : MNCItemViewHolder(view) {

    @JvmField
    val imageView: MNCUriImageView = itemView.findViewById(R.id.ymnc_srp_item_images)

    init {
        eventHub {
            // The image view is registered alongside the root for both clicks and long clicks.
            this.setClickableViews(itemView, imageView)
            this.setLongClickableViews(itemView, imageView)
            likeButton?.let { setClickableViews(likeButton) }
        }
    }
}
