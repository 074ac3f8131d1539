/*
 * Holds a related-store row's product image block, store name, logo and logo badge for an adapter
 * to bind; the holder sets no content itself. Views are resolved lazily from the passed-in
 * itemView, so an id missing from that layout only fails when its property is first read.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class RelatedStoreDdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val photoBlockView: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_related_store_product_images) }
    val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_related_store_name) }
    val iconView: MNCUriImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_related_store_logo) }
    val badgeView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ymnc_srp_related_store_logo_badge) }

    /**
     * Only itemView goes to setClickableViews; the logo and badge views are not passed separately.
     */
    init {
        eventHub { setClickableViews(itemView) }
    }
}
