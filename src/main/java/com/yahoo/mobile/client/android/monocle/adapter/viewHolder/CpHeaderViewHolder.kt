/*
 * Inflates the cross-property backfill header row and sets its title once, at construction. When
 * the property's empty-view report flag is on, the title is a report message with a clickable
 * link. Otherwise it is a plain no-content string. Link clicks are forwarded to
 * onReportButtonClicked.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters

/**
 * Group header
 * @param parent: parent view group
 * @param property: the [MNCAppProperty] instance
 * @param theme: App [MNCTheme]
 */
class CpHeaderViewHolder(parent: ViewGroup, property: MNCAppProperty, theme: MNCTheme) :
    RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_srp_cross_property_backfill_header)) {
    private val titleView = itemView.findViewById<TextView>(R.id.ymnc_srp_cpb_header_title)

    // Listener for the report link in the empty view report message
    var onReportButtonClicked: View.OnClickListener? = null

    init {
        if (property.isEnableEmptyViewReportForm) {
            // The wrapper reads onReportButtonClicked at click time, so the listener can be set
            // after construction. While it is null, a tap does nothing.
            titleView.text =
                MNCEmptyViewPresenters.WithReportForm.buildReportMessage(theme, View.OnClickListener { onReportButtonClicked?.onClick(it) })
            // LinkMovementMethod lets the TextView pass taps to its clickable spans. Without it
            // the link would not respond.
            titleView.movementMethod = LinkMovementMethod()
        } else {
            titleView.text = string(R.string.ymnc_search_no_content)
        }
    }
}
