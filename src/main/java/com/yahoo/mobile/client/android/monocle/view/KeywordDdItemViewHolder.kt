/*
 * Shows one keyword as an outlined MaterialButton tinted with the theme's link colour. Click
 * registration and colours are set once in init, so bindTo only swaps the text when the holder is
 * reused.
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

internal class KeywordDdItemViewHolder(parent: ViewGroup, theme: MNCTheme) :
    RecyclerView.ViewHolder(inflateItemView(parent, R.layout.ymnc_dd_keyword_item)) {

    /**
     * Looked up on first use, which is the init block below.
     */
    private val textButton: MaterialButton by lazy {
        itemView.findViewById<MaterialButton>(R.id.ymnc_srp_keyword_dd_item_text)
    }

    init {
        eventHub {
            setClickableViews(textButton)
        }
        textButton.apply {
            setTextColor(theme.linkColor)
            strokeColor = ColorStateList.valueOf(theme.linkColor)
        }
    }

    /**
     * Called by the adapter for String items only.
     */
    fun bindTo(keyword: String) {
        textButton.text = keyword
    }
}
