/*
 * Shows a RecyclerView of categories laid out as a path: an optional leading MNCCategory.none row,
 * the ancestor categories taken from a level-keyed tree, the current category, then its
 * subcategories. The adapter is itself a MutableList whose members all forward to one
 * DefaultDataSet, so getItemCount and binding read the same store that setData fills. setData
 * clears and rebuilds the whole list, remembering which row holds the current category and the
 * product count. Each CategoryLayerViewHolder receives both at bind time.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class CategoryLayerAdapter(private val theme: MNCTheme) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ConfigurableAdapter,
    MutableList<MNCCategory> {

    private val configurableAdapter = DefaultConfigurableAdapter()
    private val dataSet = DefaultDataSet<MNCCategory>()

    /**
     * Index of the current category's row, or -1 before setData has run.
     */
    private var selectedPosition = -1
    /**
     * Product count handed to every bound row; -1 until setData supplies one.
     */
    private var productCount = -1L

    override val configuration: AdapterConfiguration get() = configurableAdapter.configuration

    override fun getItemCount(): Int = size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = get(position)
        // Every holder gets the generic data binding; only CategoryLayerViewHolder also receives
        // the theme, selected row and count.
        holder.setData(position, category)
        if (holder is CategoryLayerViewHolder) {
            holder.bindTo(category, theme, selectedPosition, productCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = CategoryLayerViewHolder(parent)
        // Applies the adapter's shared configuration to each holder once, when it is created.
        configuration.applyTo(holder)
        return holder
    }

    fun setData(
        catTree: Map<Int, MNCCategory>,
        conditionData: MNCSearchConditionData,
        subCategories: List<MNCCategory>,
        currentProductCount: Long
    ) {
        clear()
        selectedPosition = 0

        productCount = currentProductCount
        addCategoryTree(catTree, conditionData)
        // The current category goes right after the ancestors, so its index equals the size now.
        // Example: filtered, level 3, tree has levels 1 and 2, so the list is [none, level 1,
        // level 2] and selectedPosition becomes 3.
        selectedPosition = size
        // Uses MNCCategory.none when the search has no category, so that row always exists.
        add(conditionData.category ?: MNCCategory.none)
        addSubCategories(conditionData, subCategories)
        // The whole list was replaced, so every row is invalidated.
        notifyDataSetChanged()
    }

    private fun addCategoryTree(map: Map<Int, MNCCategory>?, data: MNCSearchConditionData) {
        val category = data.category
        // With no tree there are no ancestors; only the leading none row can be added, and only
        // for a valid, non-fake category in a filtered search.
        if (map == null || map.isEmpty()) {
            if (category != null && category.isValidCategory && !category.isFake) {
                // all
                if (isFiltered(data)) {
                    add(0, MNCCategory.none)
                }
            }
            return
        }
        // category tree
        if (isFiltered(data)) {
            // The list was just cleared, so this puts none first, ahead of any ancestors.
            add(0, MNCCategory.none)
        }

        category?.level?.let {
            // Walks levels 1 up to one below the current level, skipping levels missing from the
            // map; a null category or level 1 adds nothing.
            for (i in 1 until it) {
                map[i]?.let { parentCategory ->
                    add(parentCategory)
                }
            }
        }
    }

    private fun addSubCategories(data: MNCSearchConditionData, list: List<MNCCategory>) {
        if (list.isEmpty()) return
        if (data.isInStoreOrSeller) {
            data.category?.let {
                // In store or seller searches, a seller-defined current category marks every
                // passed subcategory as seller-defined too, changing the caller's objects in
                // place.
                if (it.isSellerDefined) {
                    for (category in list) {
                        category.isSellerDefined = true
                    }
                }
            }
        }
        addAll(list)
    }

    private fun isFiltered(data: MNCSearchConditionData): Boolean {
        // TextUtils.isEmpty is true for null or "", so any non-empty keyword, or a store or seller
        // search, counts as filtered.
        return !TextUtils.isEmpty(data.keyword) || data.isInStoreOrSeller
    }

    override val size: Int
        get() = dataSet.size

    override fun contains(element: MNCCategory): Boolean = dataSet.contains(element)

    override fun get(index: Int): MNCCategory = dataSet.get(index)

    override fun indexOf(element: MNCCategory): Int = dataSet.indexOf(element)

    override fun isEmpty(): Boolean = dataSet.isEmpty()

    override fun lastIndexOf(element: MNCCategory): Int = dataSet.lastIndexOf(element)

    override fun add(element: MNCCategory): Boolean = dataSet.add(element)

    override fun add(index: Int, element: MNCCategory) = dataSet.add(index, element)

    override fun addAll(elements: Collection<MNCCategory>): Boolean = dataSet.addAll(elements)

    override fun addAll(index: Int, elements: Collection<MNCCategory>): Boolean = dataSet.addAll(index, elements)

    override fun clear() = dataSet.clear()

    override fun containsAll(elements: Collection<MNCCategory>): Boolean = dataSet.containsAll(elements)

    override fun iterator(): MutableIterator<MNCCategory> = dataSet.iterator()

    override fun listIterator(): MutableListIterator<MNCCategory> = dataSet.listIterator()

    override fun listIterator(index: Int): MutableListIterator<MNCCategory> = dataSet.listIterator(index)

    override fun remove(element: MNCCategory): Boolean = dataSet.remove(element)

    override fun removeAll(elements: Collection<MNCCategory>): Boolean = dataSet.removeAll(elements)

    override fun removeAt(index: Int): MNCCategory = dataSet.removeAt(index)

    override fun retainAll(elements: Collection<MNCCategory>): Boolean = dataSet.retainAll(elements)

    override fun set(index: Int, element: MNCCategory): MNCCategory = dataSet.set(index, element)

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<MNCCategory> = dataSet.subList(fromIndex, toIndex)
}
