/*
 * Serves a table's rows and other items to a RecyclerView, keeping the items in the adapter itself
 * through the delegated MutableList. Items of type TableRowData get the reserved VIEW_TYPE_ROW and
 * a TableRowViewHolder. Every other item is typed, created and bound by uiSpec.viewHolderFactory.
 * Both uiSpec and vsyncHelper must be assigned before the first holder is created or bound. Binds
 * that carry payloads are turned into targeted row-holder updates instead of a full rebind.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData

internal class TableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter by DefaultConfigurableAdapter(),
    MutableList<Any> by DefaultDataSet(),
    TableTestInfoRetriever {

    companion object {
        /**
         * View type reserved for rows. The factory's own view types must differ from it, or
         * onCreateViewHolder would build a row holder for them.
         */
        const val VIEW_TYPE_ROW = Int.MAX_VALUE - 1
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var uiSpec: TableUiSpec

    lateinit var vsyncHelper: TableVsyncHelper

    override fun getItemCount(): Int {
        return size
    }

    override fun getItemViewType(position: Int): Int {
        val item = get(position)

        if (item is TableRowData) {
            return VIEW_TYPE_ROW
        }

        return uiSpec.viewHolderFactory.getItemViewType(item)
    }

    /**
     * Counts only TableRowData items whose visible flag is true. For example, the items [header,
     * visible row, hidden row] give 1.
     */
    override val visibleRowCount: Int get() {
        return (0 until itemCount).count {
            (get(it) as? TableRowData)?.visible == true
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = get(position)
        // Runs for every holder before the type-specific bind below.
        holder.setData(position, item)

        when (holder) {
            is TableRowViewHolder -> {
                // The cast relies on row holders being created only for VIEW_TYPE_ROW, which
                // getItemViewType returns only for TableRowData.
                holder.bindTo(
                    data = item as TableRowData,
                    uiSpec = uiSpec,
                    vsyncHelper = vsyncHelper
                )
            }
            is TableViewHolder -> {
                uiSpec.viewHolderFactory.bindViewHolder(holder, position, item)
            }
            else -> {
                // A factory holder that is not a TableViewHolder ends up here when it is bound.
                throw IllegalStateException(
                    "Unsupported holder type ${holder::class.java.simpleName}"
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == VIEW_TYPE_ROW) {
            TableRowViewHolder(parent)
        } else {
            uiSpec.viewHolderFactory.createViewHolder(parent, viewType)
        }
        // Applied to every new holder, whether it is a row or comes from the factory.
        configuration.applyTo(holder)
        return holder
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            // With no payloads, super falls back to the full two-argument bind above.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (holder is TableRowViewHolder) {
                // Payloads are applied in the order received. Unrecognised payload types are
                // skipped. Other holder types get no setData call on this path.
                payloads.forEach { payload ->
                    when (payload) {
                        is TableNotifyRowItemChangedPayload -> {
                            holder.notifyItemChanged(
                                payload.itemPosition,
                                payload.payload
                            )
                        }
                        is TableNotifyRowTitleChangedPayload -> {
                            holder.notifyTitleChanged()
                        }
                        is TableRemoveColumnPayload -> {
                            holder.removeColumn(payload.columnIndex)
                        }
                        is TableUpdateRowVisiblePayload -> {
                            holder.updateVisible(payload.visible)
                        }
                    }
                }
            } else if (holder is TableViewHolder) {
                uiSpec.viewHolderFactory.bindViewHolder(
                    holder,
                    position,
                    get(position),
                    payloads
                )
            }
        }
    }
}
