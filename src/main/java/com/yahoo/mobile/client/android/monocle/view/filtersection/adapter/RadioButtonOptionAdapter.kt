/*
 * Supplies radio-button rows for a filter option list. Each new row is a RadioButtonViewHolder
 * passed to the inherited configuration, and each bind hands that row its option and the section
 * title.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

/**
 * Adapter for radio button filter options
 */
internal class RadioButtonOptionAdapter(property: MNCAppProperty, theme: MNCTheme) : FilterOptionAdapter(property, theme) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RadioButtonViewHolder(parent, theme).also(configuration::applyTo)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = get(position)
        holder.setData(position, data)

        // Only RadioButtonViewHolder rows get the option and title; any other holder type receives
        // just setData.
        if (holder is RadioButtonViewHolder) {
            holder.bindTo(data, sectionTitle)
        }
    }
}
