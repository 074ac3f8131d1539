/*
 * Turns AttributeSelector into a selector of expandable chips. It derives the expanded chip height
 * and makes the list taller by the same padding, then installs the extendable adapter with click
 * routing.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.R

class AttributeExtendableSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AttributeSelector(context, attrs, defStyleAttr) {

    override fun setupAdapter() {
        val collapsedHeight = pixelSize(R.dimen.ymnc_attribute_selector_button_height)
        val padding = dpInt(8)
        // For example, a 32px button, 8dp at 2x density (16px) and an 8px corner radius give 56px
        // expanded.
        val expandedHeight = collapsedHeight + padding + pixelSize(R.dimen.ymnc_attribute_selector_corner_radius)

        val params = recyclerView.layoutParams as FrameLayout.LayoutParams
        params.height = pixelSize(R.dimen.ymnc_attribute_selector_height) + padding
        recyclerView.layoutParams = params
        // The list height is set explicitly above rather than following its items, so fixed size
        // holds.
        recyclerView.setHasFixedSize(true)

        adapter = AttributeExtendableAdapter(theme, collapsedHeight, expandedHeight)
        adapter.eventHub {
            // Clicks on expandable holders go to the inherited onAttributeClicked handler.
            setOnClickListener(ExpandableAttributeViewHolder::class.java, onAttributeClicked)
        }
        recyclerView.adapter = adapter
    }
}
