/*
 * Grid form of the image-search entry row: it only inflates the grid layout into the parent,
 * leaving click registration and theme styling to ImageSearchEntranceViewHolder.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

class KeywordDdImageSearchEntranceGridViewHolder constructor(
    parent: ViewGroup,
    theme: MNCTheme
) :
    ImageSearchEntranceViewHolder(parent.inflateItemView(R.layout.ymnc_item_imagesearch_entrance_grid), theme)
