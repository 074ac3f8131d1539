/*
 * Subclasses supply the view type ids, map each data item to a view type, and create and bind
 * holders; the payload-aware bind ignores payloads and falls through to the three-argument bind.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup

import androidx.annotation.CallSuper

abstract class TableViewHolderFactory {
    abstract val sectionViewType: Int
    abstract val rowTitleViewType: Int
    abstract val headerTitleViewType: Int
    abstract fun getItemViewType(data: Any): Int
    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): TableViewHolder
    /**
     * Overrides must call super, which is what runs the full three-argument bind.
     */
    @CallSuper open fun bindViewHolder(
        holder: TableViewHolder,
        position: Int,
        data: Any,
        payloads: List<Any>
    ) { bindViewHolder(holder, position, data) }
    abstract fun bindViewHolder(holder: TableViewHolder, position: Int, data: Any)
}
