/*
 * Holds a row that only shows an option's filter name as text, with no click handling or checked
 * state of its own.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData

/**
 * Used to display the area name in the Location Area Filter Section.
 */
internal class AreaNameViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(
    R.layout.ymnc_filter_location_area_name)) {

    /**
     * Looked up on the first bindOption call rather than in the constructor, then reused for every
     * later bind.
     */
    private val areaName: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_filter_location_area_name) }

    fun bindOption(option: FilterOptionData) {
        areaName.text = option.filter.name
    }
}
