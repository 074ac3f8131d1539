/*
 * Holds one list row showing two smart-collection cards side by side, each with a background
 * image, a photo block, a hint and a title. Child views are found by id only when first read and
 * then cached, so rebinding the row does not repeat the lookup. Both cards are handed to eventHub
 * as clickable views, so taps on either card go through that hub.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

/**
 * The row view is inflated from the layoutResId the caller passes in, so that layout must hold
 * every id looked up below.
 */
class SmartCollectionDd2xViewHolder  (layoutResId: Int, parent: ViewGroup):RecyclerView.ViewHolder(parent.let { inflateItemView(it, layoutResId) }) {

    // The card views are private because they are only used to register clicks; the other views
    // are public so callers can fill them.
    private val cardView1 by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_1) }
    val background1 by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_1) }
    val photoBlockView1 by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_1) }
    val hintTextView1 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_1) }
    val titleTextView1 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_1) }
    private val cardView2 by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_2) }
    val background2 by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_2) }
    val photoBlockView2 by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_2) }
    val hintTextView2 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_2) }
    val titleTextView2 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_2) }

    init {
        eventHub(this) {

            // Reading cardView1 and cardView2 here runs their lazy lookups at the moment
            // setClickableViews is called.
            setClickableViews(cardView1, cardView2)
        }

    }
}
