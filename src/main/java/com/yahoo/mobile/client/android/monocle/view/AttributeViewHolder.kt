/*
 * Renders one attribute filter as a text button. The label is the title alone, or the title with
 * its selected count when the count is positive and the attribute is not a cluster. Any positive
 * count gives the button the theme link color and selected state. A trailing arrow points up while
 * the attribute is expanded.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter

/**
 * View holder containing the display of attribute filter item
 */
open class AttributeViewHolder(parent: ViewGroup, private val theme: MNCTheme) :
    RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_button_attribute_selector)) {
    /**
     * The text view is looked up on first access and then cached for later binds.
     */
    private val buttonTextLazy = lazy {
        itemView.findViewById<TextView>(R.id.ymnc_attribute_selector_button_text)
    }
    private val buttonText: TextView
        get() = buttonTextLazy.value

    init {
        // Marks the whole item view as clickable so taps reach the listener that the adapter's
        // event hub registers for this holder type.
        eventHub { setClickableViews(itemView) }
    }

    open fun bindTo(data: MNCSndFilter) {
        val context = itemView.context

        // Cluster attributes never show a count in the label, yet still take the selected styling
        // below when their count is positive.
        if (data.isClusterAttribute || data.selectedCount <= 0) {
            buttonText.text = data.title
        } else {
            buttonText.text = context.getString(
                R.string.ymnc_attribute_selector_button_text, data.title, data.selectedCount
            )
        }

        if (data.selectedCount > 0) {
            buttonText.setTextColor(theme.linkColor)
            buttonText.isSelected = true
        } else {
            buttonText.setTextColor(ContextCompat.getColor(context, R.color.ymnc_srp_grey_dark))
            buttonText.isSelected = false
        }

        val drawable = if (data.isExpanded) {
            ContextCompat.getDrawable(context, R.drawable.ymnc_icon_arrow_up)
        } else {
            ContextCompat.getDrawable(context, R.drawable.ymnc_icon_arrow_down)
        }
        buttonText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }
}
