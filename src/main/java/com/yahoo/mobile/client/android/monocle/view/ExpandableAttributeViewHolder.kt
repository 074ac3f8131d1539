/*
 * Extends the attribute row so that its height follows the filter's expanded flag. After the base
 * binding runs, it switches between the two heights given at construction.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter

class ExpandableAttributeViewHolder(parent: ViewGroup, theme: MNCTheme, private val collapsedHeight: Int, private val expandedHeight: Int) : AttributeViewHolder(parent, theme) {

    override fun bindTo(data: MNCSndFilter) {
        super.bindTo(data)

        // The height changes only when the row holds RecyclerView params. Assigning the params
        // back makes the view lay itself out again with the new height.
        if (itemView.layoutParams is RecyclerView.LayoutParams) {
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.height = if (data.isExpanded) expandedHeight else collapsedHeight

            itemView.layoutParams = layoutParams
        }
    }
}
