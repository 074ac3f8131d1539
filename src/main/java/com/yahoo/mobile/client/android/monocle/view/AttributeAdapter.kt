/*
 * Holds an ordered list of MNCSndFilter items for a RecyclerView, each shown in an
 * AttributeViewHolder. It also keeps a map from each title to its list position so items can be
 * looked up by name. add and addAll fill both structures and clear empties both, but none of them
 * notifies the RecyclerView, so the caller must do that.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter

/**
 * Adapter for attribute sections.
 */
open class AttributeAdapter(
    protected val theme: MNCTheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter {

    private val configurableAdapter = DefaultConfigurableAdapter()

    override val configuration: AdapterConfiguration get() = configurableAdapter.configuration

    private val filters = mutableListOf<MNCSndFilter>()
    /**
     * With duplicate titles, the position of the item added later wins.
     */
    private val titleToPosition = HashMap<String, Int>()

    protected val dataSet: List<MNCSndFilter> get() = filters

    fun add(data: MNCSndFilter) {
        filters.add(data)
        // itemCount already includes the new item, so itemCount - 1 is its index.
        titleToPosition[data.title] = itemCount - 1
    }

    fun addAll(dataSet: List<MNCSndFilter>) {
        val start = filters.size
        filters.addAll(dataSet)
        dataSet.forEachIndexed { index, data -> titleToPosition[data.title] = start + index }
    }

    fun clear() {
        filters.clear()
        titleToPosition.clear()
    }

    /**
     * Returns the index of the highest updateUiTime, and on a tie keeps the earliest. For times 5,
     * 9, 9 it returns 1; an empty list, or times all at or below 0, give 0.
     */
    fun findLastUpdateIndex(): Int {
        var index = 0
        var maxUpdateUiTime = 0L
        filters.forEachIndexed { i, filter ->
            if(filter.updateUiTime > maxUpdateUiTime) {
                maxUpdateUiTime = filter.updateUiTime
                index = i
            }
        }
        return index
    }

    fun getByName(name: String?): MNCSndFilter? {
        if(name == null)
            return null
        val position = titleToPosition[name] ?: -1
        // Unknown names map to -1, which fails this range check and yields null.
        return if(position in 0 until this.itemCount)
            this.filters[position]
        else
            null
    }

    fun notifyItemChanged(data: MNCSndFilter) {
        // Finds the item by equality, so an item that is not in the list is ignored.
        val index = this.filters.indexOf(data)
        if(index in 0 until this.itemCount) {
            this.notifyItemChanged(index)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = filters[position]
        holder.setData(position, data)
        ((holder as? AttributeViewHolder)) ?.bindTo(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AttributeViewHolder(parent, theme).also {
            // Applies the shared adapter configuration to every new holder.
            configuration.applyTo(it)
        }
    }

    override fun getItemCount(): Int = filters.size

}
