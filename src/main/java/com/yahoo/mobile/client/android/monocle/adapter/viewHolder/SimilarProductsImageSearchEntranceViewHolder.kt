/*
 * Footer variant of ImageSearchEntranceViewHolder that inflates its own layout and passes the
 * theme to the parent. It then restyles the inherited entranceButton using that theme.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.content.res.ColorStateList
import android.view.ViewGroup
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

class SimilarProductsImageSearchEntranceViewHolder(
    parent: ViewGroup, theme: MNCTheme
) : ImageSearchEntranceViewHolder(
    inflateItemView(parent, R.layout.ymnc_item_imagesearch_entrance_footer),
    theme
) {

    init {
        entranceButton.apply {
            // Setting the tint to null removes any background tint from the parent or layout, so
            // the stroke in theme.linkColor sets the button's look.
            backgroundTintList = null
            strokeColor = ColorStateList.valueOf(theme.linkColor)
        }
    }

}
