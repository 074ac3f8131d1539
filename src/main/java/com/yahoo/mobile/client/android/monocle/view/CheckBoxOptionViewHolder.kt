/*
 * Shows one filter option as a checkbox whose label is the filter name and whose check state
 * mirrors the option. The item view is registered as clickable through eventHub at creation. bind
 * does a full draw including the themed compound drawable. bindPayloads refreshes only the check
 * state.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.filtersection.CheckBoxFilterSectionLayout

internal class CheckBoxOptionViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_item_attribute_option)) {
    private val checkBox: CheckBox = itemView.findViewById(R.id.ymnc_filter_attribute)
    /**
     * Resolved once per holder and reused for every bind.
     */
    private val checkBoxPadding: Int = R.dimen.ymnc_filter_checkbox_radio_padding.pixelOffset()

    init {
        eventHub {
            setClickableViews(itemView)
        }
    }

    fun bind(option: AttributeOption, theme: MNCTheme) {
        val selection = option.filter
        checkBox.text = selection.name
        checkBox.isChecked = option.isChecked

        // The drawable is rebuilt on each full bind so it follows the current theme link color.
        CheckBoxFilterSectionLayout.initCompoundDrawable(checkBox.context, checkBox, checkBoxPadding, theme.linkColor)
    }

    fun bindPayloads(option: AttributeOption, payloads: List<Any>) {
        // Only UpdateCheckStatePayload updates anything; other payloads are ignored, and an empty
        // list changes nothing.
        payloads.forEach {
            if (it is UpdateCheckStatePayload) {
                checkBox.isChecked = option.isChecked
            }
        }
    }
}
