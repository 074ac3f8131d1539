/*
 * Shows filter options as color option rows through FilterColorOptionViewHolder. On bind, it
 * passes each option's filter and checked flag to the holder, together with the theme and the
 * shared colorConfigs map.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.FilterColorOptionViewHolder
import com.yahoo.mobile.client.android.monocle.filters.FilterColorConfig

internal class ColorFilterOptionAdapter(property: MNCAppProperty,
                               theme: MNCTheme,
                               private val colorConfigs: Map<String, FilterColorConfig>) : FilterOptionAdapter(property, theme)  {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = get(position)
        holder.setData(position, option)

        // Holders of any other type get only setData and no visual binding.
        if (holder is FilterColorOptionViewHolder) {
            holder.bindTo(option.filter,
                option.isChecked,
                theme,
                colorConfigs)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder gets the adapter's configuration right after creation, before it is bound.
        val holder = FilterColorOptionViewHolder(parent)
        configuration.applyTo(holder)
        return holder
    }
}
