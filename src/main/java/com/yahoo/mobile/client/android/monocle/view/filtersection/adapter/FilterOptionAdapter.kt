/*
 * Base adapter for filter option lists that is also a MutableList of FilterOptionData. Every list
 * operation forwards to a private DefaultDataSet, and getItemCount reads the same size, so the
 * RecyclerView and list callers see one set of items. Configuration comes from a private
 * DefaultConfigurableAdapter. Subclasses supply the view holders and binding, and the shown
 * subclasses apply this configuration to each new holder.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData

internal abstract class FilterOptionAdapter(protected val property: MNCAppProperty,
                                   protected val theme: MNCTheme) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter, MutableList<FilterOptionData> {

    /**
     * Read by subclasses while binding, for example for checkbox content descriptions; it may be
     * null.
     */
    var sectionTitle: String? = null
    private val configurableAdapter = DefaultConfigurableAdapter()
    private val dataSet = DefaultDataSet<FilterOptionData>()

    override val configuration: AdapterConfiguration
        get() = configurableAdapter.configuration

    /**
     * Row count always equals the list size, so adding or removing list items changes what the
     * RecyclerView shows after the next notify.
     */
    override fun getItemCount() = size

    override val size: Int
        get() = dataSet.size

    override fun isEmpty() = dataSet.isEmpty()

    override fun contains(element: FilterOptionData) = dataSet.contains(element)

    override fun containsAll(elements: Collection<FilterOptionData>) = dataSet.containsAll(elements)

    override fun get(index: Int) = dataSet[index]

    override fun indexOf(element: FilterOptionData) = dataSet.indexOf(element)

    override fun lastIndexOf(element: FilterOptionData) = dataSet.lastIndexOf(element)

    override fun iterator() = dataSet.iterator()

    override fun listIterator() = dataSet.listIterator()

    override fun listIterator(index: Int) = dataSet.listIterator(index)

    override fun subList(fromIndex: Int, toIndex: Int) = dataSet.subList(fromIndex, toIndex)

    /**
     * None of the mutators notify the RecyclerView, so callers must notify after changing the
     * list.
     */
    override fun add(index: Int, element: FilterOptionData) = dataSet.add(index, element)

    override fun add(element: FilterOptionData) = dataSet.add(element)

    override fun addAll(index: Int, elements: Collection<FilterOptionData>) = dataSet.addAll(index, elements)

    override fun addAll(elements: Collection<FilterOptionData>) = dataSet.addAll(elements)

    override fun clear() = dataSet.clear()

    override fun remove(element: FilterOptionData) = dataSet.remove(element)

    override fun removeAll(elements: Collection<FilterOptionData>) = dataSet.removeAll(elements)

    override fun removeAt(index: Int) = dataSet.removeAt(index)

    override fun retainAll(elements: Collection<FilterOptionData>) = dataSet.retainAll(elements)

    /**
     * Returns the element that was previously at index, per the MutableList contract.
     */
    override fun set(index: Int, element: FilterOptionData) = dataSet.set(index, element)
}
