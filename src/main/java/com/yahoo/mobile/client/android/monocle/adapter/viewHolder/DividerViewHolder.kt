/*
 * Inflates the divider row into the parent. It holds no views and has no binding, so nothing
 * changes per position.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R

class DividerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_srp_divider))
