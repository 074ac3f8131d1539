/*
 * Supplies the table's header cells, with every view type, holder and bind delegated to
 * uiSpec.viewHolderFactory. uiSpec must be assigned before any holder is created. Each new holder
 * is given the width uiSpec.columnWidth, so every header cell has that width.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData

/**
 * Adapter that provides the header cells of the table.
 */
internal class TableHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter by DefaultConfigurableAdapter(),
    MutableList<Any> by DefaultDataSet() {

    lateinit var uiSpec: TableUiSpec

    override fun getItemCount(): Int {
        return size
    }

    override fun getItemViewType(position: Int): Int {
        return uiSpec.viewHolderFactory.getItemViewType(get(position))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = get(position)
        holder.setData(position, data)

        // Holders that are not a TableViewHolder get only the setData call above.
        if (holder is TableViewHolder) {
            uiSpec.viewHolderFactory.bindViewHolder(holder, position, data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = uiSpec.viewHolderFactory.createViewHolder(parent, viewType)
        (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.let {
            it.width = uiSpec.columnWidth
            // Assigning the params back makes the view use the new width.
            holder.itemView.layoutParams = it
        }
        // Runs after the width change, for every holder.
        configuration.applyTo(holder)
        return holder
    }
}
