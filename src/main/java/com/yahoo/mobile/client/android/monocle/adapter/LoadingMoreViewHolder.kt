/*
 * Inflates the loading-more footer row from the layout resource the given theme supplies; it holds
 * no state and binds no data.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

internal class LoadingMoreViewHolder(parent: ViewGroup, theme: MNCTheme): RecyclerView.ViewHolder(parent.inflateItemView(theme.loadMoreLayoutResId))
