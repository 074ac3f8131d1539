/*
 * Adds a spacer row at the end of the search list, optionally filling it with a custom layout from
 * the UI spec.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchUiSpec
import com.yahoo.mobile.client.android.monocle.util.inflate

class BottomSpaceViewHolder(parent: ViewGroup, uiSpec: MNCSearchUiSpec?)
    : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_srp_bottom_space)) {
        init {
            val bottomSpaceContainer = itemView.findViewById<FrameLayout>(R.id.ymnc_custom_bottom_space_container)
            // When uiSpec or its bottomSpaceResId is null, nothing is inflated and the container
            // stays empty.
            uiSpec?.bottomSpaceResId?.let { it.inflate(bottomSpaceContainer, true) }
        }
}
