/*
 * Base for the image-search entry rows: each subclass passes in its inflated layout, and
 * construction finds the entry button, registers it as clickable through eventHub and styles it
 * once, with text and icon in the theme's link colour and a background tint from a colour
 * resource. Nothing re-applies this styling later, so a holder keeps the theme it was built with.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.content.res.ColorStateList
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

abstract class ImageSearchEntranceViewHolder(itemView: View, theme: MNCTheme) :
    RecyclerView.ViewHolder(itemView) {
    protected val entranceButton: MaterialButton by lazy { itemView.findViewById<MaterialButton>(R.id.ymnc_image_search_entrance) }

    init {
        eventHub {
            setClickableViews(
                entranceButton
            )
        }

        entranceButton.apply {
            setTextColor(theme.linkColor)
            iconTint =
                ColorStateList.valueOf(theme.linkColor)
            setBackgroundTintList(
                ColorStateList.valueOf(
                    color(R.color.ymnc_sas_button_bg_tint)
                )
            )
        }
    }
}
