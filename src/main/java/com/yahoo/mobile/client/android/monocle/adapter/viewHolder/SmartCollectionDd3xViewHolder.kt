/*
 * Holds one row of three cards for a RecyclerView, each card with a background image, a photo
 * block, a hint text and a title. Each view is looked up by id on its first read and then kept for
 * the holder's life. The init block passes the three cards to setClickableViews inside eventHub,
 * so the private card lookups run when the holder is built.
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
 * The item view is inflated from layoutResId into parent, and that layout supplies every id looked
 * up below.
 */
class SmartCollectionDd3xViewHolder(layoutResId: Int, parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(layoutResId)) {

    /**
     * Kept private because only the init block reads it, while each card's other views are public
     * for callers to fill.
     */
    private val cardView1: CardView by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_1) }
    val background1: MNCUriImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_1) }
    val photoBlockView1: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_1) }
    val hintTextView1: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_1) }
    val titleTextView1: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_1) }

    /**
     * The second card repeats the first card's structure with ids ending in _2.
     */
    private val cardView2: CardView by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_2) }
    val background2: MNCUriImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_2) }
    val photoBlockView2: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_2) }
    val hintTextView2: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_2) }
    val titleTextView2: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_2) }

    /**
     * The third card uses ids ending in _3.
     */
    private val cardView3: CardView by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_3) }
    val background3: MNCUriImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_3) }
    val photoBlockView3: PhotoBlock by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_3) }
    val hintTextView3: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_3) }
    val titleTextView3: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_3) }

    /**
     * This runs after the property declarations above, so the lazy card delegates already exist
     * here, and reading them triggers their first lookup.
     */
    init {
        eventHub {
            setClickableViews(cardView1, cardView2, cardView3)
        }
    }
}
