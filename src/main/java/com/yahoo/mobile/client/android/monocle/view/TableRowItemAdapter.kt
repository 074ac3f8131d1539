/*
 * Serves the cells of one table row to a RecyclerView and is also the row's mutable list of items,
 * handing every list call to an internal data set. The view type, holder creation and binding for
 * an item are all passed to the view holder factory of uiSpec, so uiSpec must be set before the
 * adapter is attached. After that, each holder is created at the spec's column width, gets the
 * shared configuration, and is bound with this row's index. The list methods never call any notify
 * method, so callers must notify the adapter after they change the items.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData

class TableRowItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ConfigurableAdapter, MutableList<Any> {

    /**
     * Supplies the configuration that onCreateViewHolder applies to every new holder.
     */
    private val configurableAdapter = DefaultConfigurableAdapter()
    private val dataSet: DefaultDataSet<Any> = DefaultDataSet()
    /**
     * Index of the row these cells belong to; it stays -1 until a caller sets it, and it is copied
     * into each TableViewHolder at bind time.
     */
    var rowPosition = -1
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, so each
     * RecyclerView callback that uses the factory fails until it is set.
     */
    lateinit var uiSpec: TableUiSpec

    override val configuration: AdapterConfiguration
        get() = configurableAdapter.configuration

    override fun getItemCount(): Int {
        return size
    }

    /**
     * The factory picks the type from the item itself, so it sees the same object that
     * onBindViewHolder later passes to bindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return uiSpec.viewHolderFactory.getItemViewType(get(position))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = get(position)
        holder.setData(position, data)
        // Other holder types get only setData; only TableViewHolder gets the row index and the
        // factory bind, and the index is set before the bind so the factory can read it.
        if (holder is TableViewHolder) {
            holder.rowPosition = this.rowPosition
            uiSpec.viewHolderFactory.bindViewHolder(holder, position, data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = uiSpec.viewHolderFactory.createViewHolder(parent, viewType)
        // The width is applied only when the factory's view already has RecyclerView.LayoutParams;
        // if it has none or another type, the width is left unchanged.
        val layoutParams = holder.itemView.layoutParams as? RecyclerView.LayoutParams
        if (layoutParams != null) {
            layoutParams.width = uiSpec.columnWidth
            // Assigning the params back makes the view request a new layout at the column width.
            holder.itemView.layoutParams = layoutParams
        }

        this.configuration.applyTo(holder)

        return holder
    }

    override val size: Int
        get() = dataSet.size

    /**
     * Like every mutator below, this changes only the data set; the RecyclerView is not told, so a
     * notify call must follow.
     */
    override fun add(index: Int, element: Any) {
        dataSet.add(index, element)
    }

    override fun add(element: Any): Boolean {
        return dataSet.add(element)
    }

    override fun addAll(index: Int, elements: Collection<Any>): Boolean {
        return dataSet.addAll(index, elements)
    }

    override fun addAll(elements: Collection<Any>): Boolean {
        return dataSet.addAll(elements)
    }

    override fun clear() {
        dataSet.clear()
    }

    override fun contains(element: Any): Boolean {
        return dataSet.contains(element)
    }

    override fun containsAll(elements: Collection<Any>): Boolean {
        return dataSet.containsAll(elements)
    }

    override fun get(index: Int): Any {
        return dataSet.get(index)
    }

    override fun indexOf(element: Any): Int {
        return dataSet.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return dataSet.isEmpty()
    }

    override fun iterator(): MutableIterator<Any> {
        return dataSet.iterator()
    }

    override fun lastIndexOf(element: Any): Int {
        return dataSet.lastIndexOf(element)
    }

    override fun listIterator(): MutableListIterator<Any> {
        return dataSet.listIterator()
    }

    override fun listIterator(index: Int): MutableListIterator<Any> {
        return dataSet.listIterator(index)
    }

    override fun remove(element: Any): Boolean {
        return dataSet.remove(element)
    }

    override fun removeAll(elements: Collection<Any>): Boolean {
        return dataSet.removeAll(elements)
    }

    override fun removeAt(index: Int): Any {
        return dataSet.removeAt(index)
    }

    override fun retainAll(elements: Collection<Any>): Boolean {
        return dataSet.retainAll(elements)
    }

    /**
     * Returns the element that was replaced, as the MutableList contract requires; a row that is
     * already bound is not redrawn until it is notified.
     */
    override operator fun set(index: Int, element: Any): Any {
        return dataSet.set(index, element)
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any> {
        return dataSet.subList(fromIndex, toIndex)
    }
}
