/*
 * Binds attribute filters to chips that can expand. Every view type gets an
 * ExpandableAttributeViewHolder built with the collapsed and expanded heights from the
 * constructor, with the inherited configuration applied. Binding first applies the generic
 * position and filter data, then calls bindTo on expandable holders.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

class AttributeExtendableAdapter(
    theme: MNCTheme,
    private val collapsedHeight: Int,
    private val expandedHeight: Int
) : AttributeAdapter(theme) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filter = dataSet[position]
        holder.setData(position, filter)
        if (holder is ExpandableAttributeViewHolder) {
            holder.bindTo(filter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemViewHolder = ExpandableAttributeViewHolder(
            parent,
            theme,
            collapsedHeight,
            expandedHeight
        )
        configuration.applyTo(itemViewHolder)
        return itemViewHolder
    }
}
