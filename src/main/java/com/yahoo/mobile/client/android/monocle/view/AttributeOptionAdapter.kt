/*
 * Serves a RecyclerView of AttributeOption items while also acting as the mutable list that holds
 * them. Every list operation forwards to one internal DefaultDataSet, and the adapter callbacks
 * read positions from that same list. The enum ordinal of each item's view type picks one of three
 * view holders at creation. Binding then branches on the holder's runtime type, passing the theme
 * and, for color holders, the color config map.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.FilterColorOptionViewHolder
import com.yahoo.mobile.client.android.monocle.filters.FilterColorConfig

internal class AttributeOptionAdapter(
        private val theme: MNCTheme,
        private val colorConfigs: Map<String, FilterColorConfig>
) :
        ConfigurableAdapter,
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        MutableList<AttributeOption> {

    /**
     * Data members.
     */
    private val configurableAdapter = DefaultConfigurableAdapter()
    /**
     * Single backing store: size, get, iteration and every mutation go through it, so getItemCount
     * and the positions RecyclerView asks for always reflect its current contents.
     */
    private val dataSet = DefaultDataSet<AttributeOption>()

    override fun add(index: Int, element: AttributeOption) = dataSet.add(index, element)

    override fun add(element: AttributeOption) = dataSet.add(element)

    override fun addAll(index: Int, elements: Collection<AttributeOption>) = dataSet.addAll(index, elements)

    override fun addAll(elements: Collection<AttributeOption>) = dataSet.addAll(elements)

    override fun clear() = dataSet.clear()

    override fun get(index: Int): AttributeOption = dataSet[index]

    override val configuration
        get() = configurableAdapter.configuration

    override fun getItemCount() = size

    /**
     * Returns the ordinal of the item's AttributeOptionViewType, which onCreateViewHolder turns
     * back into the enum with values()[viewType]. For example, an option whose viewType is Color
     * gives Color's ordinal, which later creates a FilterColorOptionViewHolder.
     */
    override fun getItemViewType(position: Int) = this[position].viewType.ordinal

    override fun indexOf(element: AttributeOption) = dataSet.indexOf(element)

    override fun lastIndexOf(element: AttributeOption) = dataSet.lastIndexOf(element)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attributeOption = this[position]
        // Runs for every holder before the type-specific bind, so a holder that matches no branch
        // below still receives setData.
        setData(holder, position, attributeOption)
        when (holder) {
            is CheckBoxOptionViewHolder ->
                holder.bind(
                        option = attributeOption,
                        theme = theme
                )
            is FilterColorOptionViewHolder ->
                holder.bindTo(
                        attributeOption.filter,
                        attributeOption.isChecked,
                        theme,
                        colorConfigs
                )
            is ClusterOptionViewHolder ->
                holder.bind(attributeOption, theme)
        }
    }

    /**
     * Partial bind: an empty payload list falls back to the full bind above.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only CheckBoxOptionViewHolder handles payloads here; cluster and color holders do
            // nothing for a non-empty payload list, so their views keep what they last showed.
            when (holder) {
                is CheckBoxOptionViewHolder ->
                    holder.bindPayloads(this[position], payloads)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (AttributeOptionViewType.values()[viewType]) {
        AttributeOptionViewType.Cluster -> ClusterOptionViewHolder(parent)
        AttributeOptionViewType.CheckBox -> CheckBoxOptionViewHolder(parent)
        AttributeOptionViewType.Color -> FilterColorOptionViewHolder(parent)
    }.apply {
        // Applies the shared configuration once, when the holder is created, not on each bind.
        configuration.applyTo(this)
    }

    override fun removeAt(index: Int): AttributeOption = dataSet.removeAt(index)

    override fun subList(fromIndex: Int, toIndex: Int) = dataSet.subList(fromIndex, toIndex)

    override fun contains(element: AttributeOption) = dataSet.contains(element)

    override fun containsAll(elements: Collection<AttributeOption>) = dataSet.containsAll(elements)

    override fun isEmpty() = dataSet.isEmpty()

    override val size: Int
        get() = dataSet.size

    override fun iterator(): MutableIterator<AttributeOption> = dataSet.iterator()

    override fun listIterator(): MutableListIterator<AttributeOption> = dataSet.listIterator()

    override fun listIterator(index: Int): MutableListIterator<AttributeOption> = dataSet.listIterator(index)

    override fun remove(element: AttributeOption) = dataSet.remove(element)

    override fun removeAll(elements: Collection<AttributeOption>) = dataSet.removeAll(elements)

    override fun retainAll(elements: Collection<AttributeOption>) = dataSet.retainAll(elements)

    /**
     * Returns the element that was replaced, as dataSet.set reports it.
     */
    override fun set(index: Int, element: AttributeOption): AttributeOption = dataSet.set(index, element)
}
