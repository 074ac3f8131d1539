/*
 * Wraps one tab's custom view. It sets the label text from the tab config, switches the label
 * color between selected and normal, and shows or hides a red-dot image.
 */
package com.yahoo.mobile.client.android.mbox.fragement

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig
import com.yahoo.platform.mobile.messaging.mbox.R

/**
 * View holder of the tabs in the tab layout.
 */
class TabViewHolder(view: View) {
    private val labelView: TextView = view.findViewById(R.id.mbox_nc_tab_label) as TextView
    private val redDotView: ImageView = view.findViewById(R.id.mbox_nc_tab_reddot) as ImageView

    fun bindTo(tabConfig: MboxTabConfig) {
        labelView.text = tabConfig.title
    }

    fun setRedDotVisible(visible: Boolean) {
        // INVISIBLE keeps the dot's layout space, so hiding it does not change the tab's measured
        // size.
        redDotView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Both colors are resolved each call through color().
     */
    fun setSelected(selected: Boolean) {
        if (selected) {
            labelView.setTextColor(color(R.color.mbox_nc_tab_selected_font_color))
        } else {
            labelView.setTextColor(color(R.color.mbox_nc_tab_font_color))
        }
    }
}
