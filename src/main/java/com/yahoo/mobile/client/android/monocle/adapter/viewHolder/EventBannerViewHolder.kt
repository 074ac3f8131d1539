/*
 * Shows a product's first event tag as a banner card. bindTo picks one colour from the theme
 * according to the display mode. It applies that colour to the card stroke, to the title text and,
 * for a selected product, to the check icon's tint. The two instrumentation getters read back what
 * bindTo last wrote, so they match the latest bind. Views are found lazily in the inflated item
 * layout, and init hands the card to eventHub.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class EventBannerViewHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_item_event_banner)) {

    private val cardView: MaterialCardView by lazy { itemView.findViewById<MaterialCardView>(R.id.ymnc_event_banner_card) }
    private val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.ymnc_event_banner_title) }
    private val checkedIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ymnc_event_banner_checked_icon) }

    // Instrumentation values
    val i13nFilterText: String
        get() = titleView.text.toString()

    /**
     * This is true after a bind only when the product was selected, since that is the only case in
     * which bindTo shows the icon.
     */
    val i13nIsChecked: Boolean
        get() = checkedIcon.visibility == View.VISIBLE

    init {
        eventHub {
            setClickableViews(cardView)
        }
    }

    /**
     * Any mode other than List falls back to the grid item theme's colour.
     */
    private fun resolveCampaignColor(theme: MNCTheme, mode: MNCDisplayMode): Int {
        return if (mode == MNCDisplayMode.List) theme.listItemTheme.campaignColor
        else theme.gridItemTheme.campaignColor
    }

    fun bindTo(product: MNCProduct, theme: MNCTheme, displayMode: MNCDisplayMode) {
        // Events must not be empty, because first() throws NoSuchElementException on an empty
        // list. Only the first event's tag is shown.
        val campaign = product.events.first().tag

        val color = resolveCampaignColor(theme, displayMode)
        cardView.strokeColor = color
        titleView.apply {
            text = R.string.ymnc_event_banner_title.string(campaign)
            setTextColor(color)
        }

        checkedIcon.apply {
            if (product.isSelected) {
                visibility = View.VISIBLE
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } else {
                // This must be set on every bind because a recycled holder keeps the earlier
                // product's visibility. The old colour filter stays but is hidden.
                visibility = View.GONE
            }
        }
    }
}
