/*
 * Holds a coupon row's photo block, title and description views. Each is looked up lazily on first
 * access. The holder registers the row view as clickable with the event hub when it is created.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class CouponDdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val photoBlockView: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_coupon_dd_photo_block) }
    val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_coupon_dd_title) }
    val descriptionView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_coupon_dd_description) }

    init {
        // Only itemView is passed, so the hub gets the whole row, not its child views.
        eventHub {
            setClickableViews(
                itemView
            )
        }
    }
}
