/*
 * Base view holder that inflates its item view from a layout resource into the given parent and
 * gives subclasses lazy, look-up-once access to child views.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView

abstract class TableViewHolder(parent: ViewGroup, @LayoutRes layoutResId: Int) :
    RecyclerView.ViewHolder(parent.inflateItemView(layoutResId)) {
    /**
     * Defaults to -1; nothing in this class changes it.
     */
    var rowPosition = -1

    /**
     * Looks the item view's child up on first use.
     */
    protected fun <T : View> view(@IdRes id: Int): Lazy<T> = lazy { itemView.findViewById<T>(id) }
}
