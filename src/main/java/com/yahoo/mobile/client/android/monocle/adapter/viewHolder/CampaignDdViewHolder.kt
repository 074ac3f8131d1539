/*
 * Holds the views of a campaign coupon row, with no bind method of its own, so callers fill the
 * public lazily resolved views. At construction it registers the whole row as clickable with the
 * event hub.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class CampaignDdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val photoBlockView: PhotoBlock by lazy {
        itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_ecoupon_photo_block)
    }
    val titleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.ymnc_srp_coupon_title)
    }
    val nameView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.ymnc_srp_coupon_name)
    }
    val typeView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.ymnc_srp_coupon_type)
    }
    val borderView: View by lazy {
        itemView.findViewById<View>(R.id.ymnc_srp_coupon_border)
    }

    init {
        // Registering itemView makes a tap anywhere on the row the click target, rather than only
        // on the individual child views.
        this.eventHub {
            setClickableViews(itemView)
        }
    }
}
