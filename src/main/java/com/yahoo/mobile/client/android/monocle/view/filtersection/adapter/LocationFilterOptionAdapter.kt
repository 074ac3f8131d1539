/*
 * Extends the checkbox option list with area name header rows. Header positions get their own view
 * type, are created as AreaNameViewHolder with the shared configuration, and are bound through
 * bindOption. Every other position, its view type and its holder are left to
 * CheckboxOptionAdapter.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

/**
 * Adapter for displaying location filter options
 */
internal class LocationFilterOptionAdapter(
        property: MNCAppProperty,
        theme: MNCTheme
) : CheckboxOptionAdapter(property, theme) {

    // options whose filter id is 2 are shown as area name headers
    override fun getItemViewType(position: Int) =
            if (this[position].filter.id == 2) {
                VIEW_TYPE_LOCATION_CHOICE_HEADER
            } else {
                super.getItemViewType(position)
            }

    /**
     * A holder's class shows which row kind it is, so header rows are bound here with setData and
     * bindOption and all others by the parent.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is AreaNameViewHolder) {
            val model = this[position]
            setData(holder, position, model)

            holder.bindOption(model)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                VIEW_TYPE_LOCATION_CHOICE_HEADER -> AreaNameViewHolder(parent).apply {
                    // Header holders get the same adapter configuration as the parent's rows.
                    configuration.applyTo(this)
                }
                else -> super.onCreateViewHolder(parent, viewType)
            }

    companion object {
        internal const val VIEW_TYPE_LOCATION_CHOICE_HEADER = 2
    }
}
