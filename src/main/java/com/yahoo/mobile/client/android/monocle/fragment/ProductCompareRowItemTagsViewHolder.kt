/*
 * Binds one comparison-table cell that shows a list of tags. Binding first applies an optional
 * fixed row height, then rebuilds the flexbox with one Tag view per presenter. It then shows the
 * empty label only when there are no presenters, and shows the triangle only when the cell is
 * selected. The child views are looked up through the view delegate.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.TableViewHolder
import com.yahoo.mobile.client.android.monocle.view.TriangleCheckView

internal class ProductCompareRowItemTagsViewHolder(parent: ViewGroup) :
    TableViewHolder(parent, R.layout.ymnc_item_product_compare_table_row_item_tags) {

    private val tagsLayout by view<FlexboxLayout>(R.id.ymnc_table_row_item_tags_flexbox)
    private val emptyView by view<TextView>(R.id.ymnc_table_row_item_tags_empty)
    private val triangleImageView by view<TriangleCheckView>(R.id.ymnc_table_row_item_tags_triangle_check)

    init {
        // The whole item view is registered as clickable through eventHub once, at construction,
        // rather than on every bind.
        eventHub {
            setClickableViews(itemView)
        }
    }

    fun bindTo(data: ProductCompareRowItemTags) {
        // toInt truncates a fractional height (48.7 becomes 48). A null height, or layout params
        // that are not RecyclerView.LayoutParams, leave the current height unchanged.
        data.itemHeight?.toInt()?.let {
            (itemView.layoutParams as? RecyclerView.LayoutParams)?.let { lp ->
                lp.height = it
                itemView.layoutParams = lp
            }
        }
        with(tagsLayout) {
            // Holders are recycled, so the old tags must be removed first; without this, tags from
            // a previously bound row would pile up.
            removeAllViews()
            for (i in data.tagPresenters) {
                // A fresh Tag view is created for each presenter on each bind, and the presenter
                // configures it.
                val tag = Tag(itemView.context)
                i.bindTo(tag)
                tagsLayout.addView(tag)
            }
        }
        emptyView.visibility = if (data.tagPresenters.isEmpty()) View.VISIBLE else View.GONE
        triangleImageView.visibility = if (data.selected) View.VISIBLE else View.GONE
    }
}
