/*
 * Holds the views of one list row with four smart-collection slots, each made of a card, a
 * background image, a photo block, a hint text and a title text. The row layout comes from the
 * resource id passed in, and each child view is looked up by id on first access and then reused.
 * The four cards are private and only handed to setClickableViews inside the eventHub block, while
 * the other views are public for the code that fills them in.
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
 * layoutResId must name a layout holding all twenty ids below, because every lookup uses a fixed
 * id.
 */
class SmartCollectionDd4xViewHolder(layoutResId: Int, parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(layoutResId)) {

    /**
     * Private because it is only read in init, which forces this lookup during construction.
     */
    private val cardView1 by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_1) }

    val background1 by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_1) }

    val photoBlockView1 by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_1) }

    val hintTextView1 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_1) }

    val titleTextView1 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_1) }

    /**
     * Slots 2 to 4 repeat the five views of slot 1, with ids ending in their slot number.
     */
    private val cardView2 by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_2) }

    val background2 by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_2) }

    val photoBlockView2 by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_2) }

    val hintTextView2 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_2) }

    val titleTextView2 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_2) }

    private val cardView3 by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_3) }

    val background3 by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_3) }

    val photoBlockView3 by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_3) }

    val hintTextView3 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_3) }

    val titleTextView3 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_3) }

    private val cardView4 by lazy { itemView.findViewById<CardView>(R.id.ymnc_srp_smart_collection_card_4) }

    val background4 by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_srp_smart_collection_background_4) }

    val photoBlockView4 by lazy { itemView.findViewById<PhotoBlock>(R.id.ymnc_srp_smart_collection_product_images_4) }

    val hintTextView4 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_hint_4) }

    val titleTextView4 by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_smart_collection_name_4) }

    /**
     * Runs once per holder when it is constructed, so the card lookups happen here rather than at
     * first bind; the cards are passed in slot order 1 to 4.
     */
    init {
        eventHub {
            setClickableViews(cardView1, cardView2, cardView3, cardView4)
        }

    }

}
