/*
 * Backs a RecyclerView of dropdown entries with a mixed list that the adapter itself exposes as a
 * MutableList, each list method forwarding to a DefaultDataSet. getItemViewType picks a view type
 * from each item's class, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills it. MNCUiFilter items become text buttons whose width is capped inside a Flexbox layout.
 * ImageSearchEntrance items become grid or list entrances, depending on their display mode.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdImageSearchEntranceGridViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdImageSearchEntranceListViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.uimodel.ImageSearchEntrance
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

/**
 * Adapter for items in attribute dropdowns.
 */
class AttributeDdItemAdapter(
    private val theme: MNCTheme
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter, MutableList<Any> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val FILTER = 1
        private const val IMAGE_SEARCH_ENTRANCE_GRID = 2
        private const val IMAGE_SEARCH_ENTRANCE_LIST = 3
    }

    /**
     * Read only when a filter holder is created, so a change affects only holders made afterwards.
     */
    var itemMaxWidth: Int? = null

    private val configurableAdapter = DefaultConfigurableAdapter()
    private val dataSet = DefaultDataSet<Any>()

    override val configuration: AdapterConfiguration get() = configurableAdapter.configuration

    override val size: Int get() = dataSet.size

    override fun getItemCount(): Int = size

    override fun getItemViewType(position: Int): Int {
        // Any item that is neither an MNCUiFilter nor an ImageSearchEntrance throws
        // IllegalStateException here.
        return when(val item = get(position)) {
            is MNCUiFilter -> FILTER
            is ImageSearchEntrance -> {
                // Every mode other than Grid uses the list layout.
                when(item.displayMode) {
                    MNCDisplayMode.Grid -> IMAGE_SEARCH_ENTRANCE_GRID
                    else -> IMAGE_SEARCH_ENTRANCE_LIST
                }
            }
            else -> error("Unsupported view type at position: $position")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = get(position)
        holder.setData(position, data)
        // Only filter holders get bindTo, while entrance holders receive the item only through
        // setData. The cast holds because the FILTER view type is only chosen for MNCUiFilter
        // items.
        when(holder) {
            is AttributeDdItemViewHolder -> holder.bindTo(data as MNCUiFilter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            FILTER -> AttributeDdItemViewHolder(parent, theme).also {
                /*
                Width should never exceed maxWidth, but if there is no maxWidth set, cap it at
                the largest possible dimension (16777215).
                 */
                it.itemView.layoutParams.let { layoutParams ->
                    if(layoutParams is FlexboxLayoutManager.LayoutParams) {
                        layoutParams.maxWidth = itemMaxWidth ?: 16777215
                        // Writing the params back makes the view request a new layout with the
                        // cap.
                        it.itemView.layoutParams = layoutParams
                    }
                }
            }
            IMAGE_SEARCH_ENTRANCE_GRID -> AttributeDdImageSearchEntranceGridViewHolder(parent, theme)
            IMAGE_SEARCH_ENTRANCE_LIST -> AttributeDdImageSearchEntranceListViewHolder(parent, theme)
            else -> error("Unsupported view type: $viewType")
        }.also {
            // Each holder, whatever its type, gets the shared adapter configuration.
            configuration.applyTo(it)
        }
    }

    /**
     * The list methods below only change data; this class itself sends no RecyclerView change
     * notifications.
     */
    override fun add(index: Int, element: Any) = dataSet.add(index, element)

    override fun add(element: Any) = dataSet.add(element)

    override fun addAll(index: Int, elements: Collection<Any>) = dataSet.addAll(index, elements)

    override fun addAll(elements: Collection<Any>) = dataSet.addAll(elements)

    override fun clear() = dataSet.clear()

    override fun contains(element: Any) = dataSet.contains(element)

    override fun containsAll(elements: Collection<Any>) = dataSet.containsAll(elements)

    /**
     * get serves both getItemViewType and onBindViewHolder, so adapter positions index straight
     * into the data set.
     */
    override fun get(index: Int) = dataSet[index]

    override fun indexOf(element: Any) = dataSet.indexOf(element)

    override fun isEmpty() = dataSet.isEmpty()

    override fun iterator() = dataSet.iterator()

    override fun lastIndexOf(element: Any) = dataSet.lastIndexOf(element)

    override fun listIterator() = dataSet.listIterator()

    override fun listIterator(index: Int) = dataSet.listIterator(index)

    override fun remove(element: Any) = dataSet.remove(element)

    override fun removeAll(elements: Collection<Any>) = dataSet.removeAll(elements)

    override fun removeAt(index: Int) = dataSet.removeAt(index)

    override fun retainAll(elements: Collection<Any>) = dataSet.retainAll(elements)

    override fun set(index: Int, element: Any) = dataSet.set(index, element)

    override fun subList(fromIndex: Int, toIndex: Int) = dataSet.subList(fromIndex, toIndex)

}
