/*
 * Wraps the AttributeDdView inside the inflated attribute layout: bindTo hands the suggestion,
 * display mode and predicted category ids straight to it, and getAttributeCount reads its
 * attributeCount back. At construction its clickable recycler view is registered through config as
 * a nested recycler view.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.config
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCAttributeSuggestion
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.view.AttributeDdView

class AttributeDdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_dd_attribute)) {

    /**
     * The cast throws if the id is missing or names another view type, so a bad layout fails on
     * first access.
     */
    private val attributesLayout by lazy {
        itemView.findViewById(R.id.ymnc_attribute_dd) as AttributeDdView
    }

    init {
        config {
            // Reading attributesLayout here forces the lazy lookup, so the view is resolved while
            // the holder is constructed rather than at first bind.
            nestedRecyclerViews = listOf(attributesLayout.clickableRecyclerView)
        }
    }

    fun bindTo(attrSuggestion: MNCAttributeSuggestion?, displayMode: MNCDisplayMode, predictedCategoryIds: List<String>) {
        attributesLayout.setData(attrSuggestion, displayMode, predictedCategoryIds)
    }

    fun getAttributeCount(): Int {
        return attributesLayout.attributeCount
    }
}
