/*
 * Adapter-side holder for one table row: it inflates the row layout and forwards binding, cell and
 * title updates, column removal and visibility changes to its TableRowView.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import com.yahoo.mobile.client.android.libs.planeswalker.listing.config
import com.yahoo.mobile.client.android.monocle.R

internal class TableRowViewHolder internal constructor(parent: ViewGroup) : TableViewHolder(parent, R.layout.ymnc_listitem_table_row) {

    private val rowView = itemView.findViewById<TableRowView>(R.id.ymnc_table_row_view)

    init {
        // Lists the row's inner RecyclerView as a nested list through the holder's config block.
        config {
            nestedRecyclerViews = listOf(rowView.clickableRecyclerView)
        }
    }

    /**
     * The row index comes from adapterPosition at bind time, so it follows the holder's current
     * place in the outer list.
     */
    fun bindTo(data: TableRowData, uiSpec: TableUiSpec, vsyncHelper: TableVsyncHelper) {
        rowView.setData(
            rowPosition = adapterPosition,
            rowData = data,
            uiSpec = uiSpec,
            vsyncHelper = vsyncHelper
        )
    }

    fun notifyItemChanged(itemPosition: Int, payload: Any? = null) {
        rowView.notifyItemChanged(itemPosition, payload)
    }

    fun notifyTitleChanged() {
        rowView.notifyTitleChanged()
    }

    fun removeColumn(columnPosition: Int) {
        rowView.removeColumn(columnPosition)
    }

    /**
     * From here, visibility changes are always animated.
     */
    fun updateVisible(visible: Boolean) {
        rowView.updateVisible(visible, animated = true)
    }
}
