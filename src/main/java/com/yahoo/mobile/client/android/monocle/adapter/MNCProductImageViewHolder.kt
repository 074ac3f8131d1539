/*
 * Holds one inflated image list item and its MNCUriImageView. In init it registers the whole item
 * view with the event hub for both clicks and long clicks.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

class MNCProductImageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_image)){
    val imageView: MNCUriImageView = itemView.findViewById(R.id.ymnc_srp_item_image)

    init {
        // Runs once per holder at creation, not on every bind, so recycled holders keep their
        // registration.
        eventHub {
            setClickableViews(itemView)
            setLongClickableViews(itemView)
        }
    }
}
