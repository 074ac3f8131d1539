/*
 * Holds a smart-collection row whose layout resource the caller chooses, so this class can serve
 * any layout that has the four ids it looks up. The background image, photo block, hint and title
 * views are public for the adapter to fill. Construction only hands the row to setClickableViews.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class SmartCollectionDd1xViewHolder(layoutResId: Int, parent: ViewGroup) :
    RecyclerView.ViewHolder(
        inflateItemView(parent, layoutResId)
    ) {

    val background: MNCUriImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background) }
    val photoBlockView: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images) }
    val hintTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint) }
    val titleTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name) }

    init {
        // The whole itemView is passed rather than one child, so the entire row is the clickable
        // target.
        eventHub { setClickableViews(itemView) }
    }

}
