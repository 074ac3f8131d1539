/*
 * Inflates a single button for one attribute in a dropdown and colors its text and outline with
 * the theme's link color once, at creation. It registers the button with the event hub as the
 * holder's clickable view, so taps are reported for this holder. bindTo only replaces the label,
 * so the colors stay as set in init.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Viewholder for an attribute item in attribute dropdowns.
 */
class AttributeDdItemViewHolder(
    parent: ViewGroup,
    theme: MNCTheme
) : RecyclerView.ViewHolder(
    inflateItemView(parent, R.layout.ymnc_dd_attribute_item)
) {

    private val textButton by lazy { itemView.findViewById<MaterialButton>(R.id.ymnc_srp_attribute_dd_item_text) }

    init {
        eventHub(this) {
            setClickableViews(textButton)
        }

        textButton.setTextColor(theme.linkColor)
        textButton.setStrokeColor(ColorStateList.valueOf(theme.linkColor))
    }

    fun bindTo(attribute: MNCUiFilter) {
        textButton.text = attribute.name
    }

}
