/*
 * Builds a list row that shows a product count and a see-all button, both colored with the theme's
 * link color. The constructor inflates the row layout, and the three views are looked up only on
 * first use. The init block registers the container with the event hub as a clickable view. bindTo
 * sets the count text and recolors the button background on each bind.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

class CpSeeMoreViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_srp_cross_property_backfill_see_more)) {
    private val container by lazy { itemView.findViewById<View>(R.id.ymnc_srp_cpb_see_more) }
    private val productCount by lazy {itemView.findViewById<TextView>(R.id.ymnc_srp_cpb_product_counts) }
    private val seeAllButton by lazy { itemView.findViewById<TextView>(R.id.ymnc_srp_cpb_seeall_product) }

    init {
        eventHub<Unit> {
            setClickableViews(container)
        }
    }

    fun bindTo(searchResult: MNCSearchResult?, theme: MNCTheme) {
        // When the result is null, or its total is null, the count string is formatted with 0.
        val total = searchResult?.total ?: 0
        productCount.text = string(R.string.ymnc_cross_property_backfill_product_count, total)
        productCount.setTextColor(theme.linkColor)
        // The tint below is applied only when the background is a LayerDrawable whose first layer
        // is a GradientDrawable; in every other case the button keeps its existing colors.
        val background = seeAllButton.background
        // Tint the first layer of the button background with the theme's link color
        (background as? LayerDrawable)?.getDrawable(0)?.let { layerBackgroundDrawable ->
            if (layerBackgroundDrawable is GradientDrawable) {
                layerBackgroundDrawable.setColor(theme.linkColor)
                // The stroke is 1 pixel wide and uses the fill color, so the border and the fill
                // show as one color.
                layerBackgroundDrawable.setStroke(1, theme.linkColor)
            }
        }
    }
}
