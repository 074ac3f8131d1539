/*
 * Holders for intent ad rows. Default finds its card and two image views by id lazily, on first
 * access, and is open to subclassing. It serves both the list and grid layouts.
 */
package com.yahoo.mobile.client.android.monocle.view.presenter

import android.view.View
import androidx.cardview.widget.CardView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCIntentDdViewHolder
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

sealed class MNCIntentDdViewHolders(itemView: View) : MNCIntentDdViewHolder(itemView) {
    open class Default(itemView: View) : MNCIntentDdViewHolders(itemView) {
        val cardView by lazy { itemView.findViewById<CardView>(R.id.ymnc_intent_dd_card) }
        val productImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_intent_dd_product_image) }
        val descImageView by lazy { itemView.findViewById<MNCUriImageView>(R.id.ymnc_intent_dd_desc_image) }
    }
}
