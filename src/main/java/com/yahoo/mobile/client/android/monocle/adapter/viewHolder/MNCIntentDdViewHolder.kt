/*
 * Abstract base holder whose init hands the whole item view to setClickableViews inside eventHub,
 * so each subclass inherits that setup.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub

abstract class MNCIntentDdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        eventHub {
            setClickableViews(itemView)
        }
    }
}
