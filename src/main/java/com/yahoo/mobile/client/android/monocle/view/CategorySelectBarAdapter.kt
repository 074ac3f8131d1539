/*
 * Serves category items to a RecyclerView while also acting as a MutableList of categories. Every
 * list operation is forwarded to one DefaultDataSet, and the item count reads its size, so the
 * list and the adapter always see the same items. Each new holder is built from categoryUiSpec and
 * then configured through the shared DefaultConfigurableAdapter configuration. Binding first
 * attaches the item through setData, then lets a CategoryViewHolder draw it.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.uimodel.MNCCustomCategoryStyle

internal class CategorySelectBarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter, MutableList<MNCCategory> {

    /**
     * Source of the configuration applied to every holder created here.
     */
    private val configurableAdapter = DefaultConfigurableAdapter()
    /**
     * Single backing store behind both the list methods and the item count.
     */
    private val dataSet = DefaultDataSet<MNCCategory>()
    /**
     * Must be set before the RecyclerView creates its first holder, or creation throws.
     */
    var categoryUiSpec: MNCCustomCategoryStyle? = null

    //region ==== configurableAdapter implementation
    override val configuration: AdapterConfiguration
        get() = configurableAdapter.configuration
    //endregion

    //region ==== dataSet implementation
    override val size: Int
        get() = dataSet.size

    override fun getItemCount(): Int {
        // Equals the list size, so after adding three categories the RecyclerView sees three
        // items.
        return size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = get(position)
        // The item is attached to every holder, whatever its type, before the type-specific bind.
        holder.setData(position, data)

        if (holder is CategorySelectBar.CategoryViewHolder) {
            holder.bindTo(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategorySelectBar.CategoryViewHolder {
        // viewType is ignored: every position uses the same holder type, built from this style.
        val categoryResourceSpec = categoryUiSpec ?: throw IllegalStateException("Not found category ui spec")
        val holder = CategorySelectBar.CategoryViewHolder(parent, categoryResourceSpec)
        // Holders get the shared configuration once at creation, so recycled holders keep it.
        configuration.applyTo(holder)
        return holder
    }

    /**
     * Each member from here on forwards unchanged to dataSet, including its index checks and
     * return values.
     */
    override fun add(index: Int, element: MNCCategory) = dataSet.add(index, element)
    override fun add(element: MNCCategory) = dataSet.add(element)
    override fun addAll(index: Int, elements: Collection<MNCCategory>) = dataSet.addAll(index, elements)
    override fun addAll(elements: Collection<MNCCategory>) = dataSet.addAll(elements)
    override fun clear() = dataSet.clear()
    override fun contains(element: MNCCategory) = dataSet.contains(element)
    override fun containsAll(elements: Collection<MNCCategory>) = dataSet.containsAll(elements)
    override fun get(index: Int) = dataSet.get(index)
    override fun indexOf(element: MNCCategory) = dataSet.indexOf(element)
    override fun isEmpty() = dataSet.isEmpty()
    override fun iterator() = dataSet.iterator()
    override fun lastIndexOf(element: MNCCategory) = dataSet.lastIndexOf(element)
    override fun listIterator() = dataSet.listIterator()
    override fun listIterator(index: Int) = dataSet.listIterator(index)
    override fun remove(element: MNCCategory) = dataSet.remove(element)
    override fun removeAll(elements: Collection<MNCCategory>) = dataSet.removeAll(elements)
    override fun removeAt(index: Int) = dataSet.removeAt(index)
    override fun retainAll(elements: Collection<MNCCategory>) = dataSet.retainAll(elements)
    override fun set(index: Int, element: MNCCategory) = dataSet.set(index, element)
    override fun subList(fromIndex: Int, toIndex: Int) = dataSet.subList(fromIndex, toIndex)
    //endregion
}
