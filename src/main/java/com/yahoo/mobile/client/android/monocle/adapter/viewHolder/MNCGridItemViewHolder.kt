/*
 * Binds the views of a grid product cell: it reuses every field of MNCItemViewHolder, adds a
 * nested image RecyclerView with its indicator, and sets up click and nested-list handling once in
 * init.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.config
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageAdapter
import com.yahoo.mobile.client.android.monocle.view.MNCRecyclerViewIndicator

class MNCGridItemViewHolder(view: View) : MNCItemViewHolder(view) {

    @JvmField
    val imageRecyclerView: RecyclerView = itemView.findViewById(R.id.ymnc_srp_item_images)
    @JvmField
    val imageIndicator: MNCRecyclerViewIndicator = itemView.findViewById(R.id.ymnc_srp_item_image_indicator)

    init {
        // Each holder creates its own MNCProductImageAdapter, so cells never share one adapter.
        imageRecyclerView.adapter = MNCProductImageAdapter()

        eventHub {
            this.setClickableViews(itemView)
            this.setLongClickableViews(itemView)
            // likeButton may be absent from the layout, so it is passed only when it was found.
            likeButton?.let { setClickableViews(likeButton) }
        }

        config {
            setNestedRecyclerViews(listOf(imageRecyclerView))
        }

    }
}
