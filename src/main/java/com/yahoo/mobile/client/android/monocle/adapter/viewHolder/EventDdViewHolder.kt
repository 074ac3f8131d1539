/*
 * Holds lazily found photo block, title and description views for an event item built from an
 * already inflated View. The views are public, so outside code fills them.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class EventDdViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    val photoBlockView: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_event_dd_images) }
    val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_event_dd_title) }
    val descriptionView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_event_dd_description) }

    /**
     * Unlike the banner holder, which hands over only its card, this holder hands the entire item
     * view to eventHub.
     */
    init {
        eventHub {
            setClickableViews(itemView)
        }
    }
}
