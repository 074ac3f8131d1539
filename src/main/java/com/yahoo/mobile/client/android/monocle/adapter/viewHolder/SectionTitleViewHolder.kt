/*
 * Inflates the section-title row layout for a RecyclerView and shows a caller-supplied string in
 * its single TextView through bindTo.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R

class SectionTitleViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        inflateItemView(parent, R.layout.ymnc_listitem_srp_section_title)
    ) {

    /**
     * Looked up on the first bindTo call and then reused each time this holder is rebound.
     */
    private val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_section_title) }

    fun bindTo(description: String?) {
        titleView.text = description
    }
}
