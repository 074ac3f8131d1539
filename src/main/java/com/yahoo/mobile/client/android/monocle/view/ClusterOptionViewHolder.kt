/*
 * Shows one cluster filter option as a name plus an optional count in parentheses. The item view
 * is registered as clickable through eventHub at creation. On bind, both texts take the theme link
 * color when the option is checked and black otherwise.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

internal class ClusterOptionViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_item_attribute_option_cluster)) {
    private val nameView: TextView = itemView.findViewById(R.id.ymnc_filter_attribute)
    private val countView: TextView = itemView.findViewById(R.id.ymnc_filter_cluster_count)

    init {
        eventHub {
            setClickableViews(itemView)
        }
    }

    fun bind(option: AttributeOption, theme: MNCTheme) {
        nameView.text = option.displayName

        val attributeCount = option.attributeCount
        // A null, zero or negative count hides the count view, while a count of 12 is shown as
        // "(12)".
        if (attributeCount != null && attributeCount > 0) {
            countView.text = String.format("(%d)", attributeCount)
            countView.visibility = View.VISIBLE
        } else {
            countView.visibility = View.GONE
        }

        // Both branches set both colors, so a recycled holder never keeps the previous option's
        // color.
        if (option.isChecked) {
            nameView.setTextColor(theme.linkColor)
            countView.setTextColor(theme.linkColor)
        } else {
            nameView.setTextColor(R.color.ymnc_srp_black.color())
            countView.setTextColor(R.color.ymnc_srp_black.color())
        }
    }
}
