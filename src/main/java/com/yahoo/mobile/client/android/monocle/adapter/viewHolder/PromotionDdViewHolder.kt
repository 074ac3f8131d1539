/*
 * Holds a promotion row's photo block, title and description views for a RecyclerView adapter to
 * fill. Each view is looked up once, on first access, and then cached.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class PromotionDdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val photoBlockView: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_promotion_grid) }
    val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_promotion_title) }
    val descriptionView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_promotion_description) }

    /**
     * Runs once per holder at construction. It hands the whole row to setClickableViews inside the
     * eventHub block; no child view is passed here.
     */
    init {
        eventHub { setClickableViews(itemView) }
    }
}
