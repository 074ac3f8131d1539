/*
 * Builds a grid of location checkboxes grouped under category header rows, using location configs
 * that FilterConfigs creates from the section's property. The first createFilterViews call creates
 * the adapter and the grid layout and loads the configs, taking the filter id from the first
 * filter. Every call then rebuilds the rows through convertItemDataList. The span lookup makes
 * header rows fill the whole width. Option clicks toggle the filter in filterSet, keep
 * hintTextList and selectedCount in step, and notify onFilterChangedListener. destroy detaches the
 * adapter before the base class cleans up.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager

import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.monocle.filters.config.FilterConfigs
import com.yahoo.mobile.client.android.monocle.uimodel.FilterOptionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.CheckBoxViewHolder
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.FilterOptionAdapter
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.LocationFilterOptionAdapter

/**
 * @hide
 */
class LocationFilterSectionLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FilterSectionLayout(context, attrs, defStyleAttr) {

    /**
     * Set from the first filter in updateLocationConfigs and given to every option row; while it
     * is still 0, convertItemDataList returns null.
     */
    private var filterId = 0
    /**
     * Maps each category name to its option names; each key becomes one header row followed by one
     * row per listed name.
     */
    private var locationConfigs: MutableMap<String, List<String>>? = null

    /**
     * Returns null until both the configs and filterId are set. For example, configs {A: [x, y]}
     * with filterId 7 give the rows header A (unchecked), then x and y, each with id 7 and its
     * checked state taken from isFilterChecked.
     */
    override fun convertItemDataList(filters: List<MNCUiFilter>): List<FilterOptionData>? {

        return if (null == locationConfigs || locationConfigs!!.isEmpty() || filterId == 0) {
            null
        } else {
            val datas = mutableListOf<FilterOptionData>()
            locationConfigs!!.forEach { (category: String, subCategories: List<String>) ->
                // Category header rows use id 2
                val categoryFilter = MNCUiFilter.Builder()
                        .setId(2)
                        .setName(category)
                        .build()
                datas.add(FilterOptionData(categoryFilter, false))

                subCategories.forEach {
                    val subFilter = MNCUiFilter.Builder()
                            .setId(filterId)
                            .setName(it)
                            .build()
                    datas.add(FilterOptionData(subFilter, isFilterChecked(subFilter)))
                }
            }
            datas
        }
    }


     override fun createFilterViews() {
        // With no filters the method returns early, so rows from an earlier call stay as they
        // were.
        if (filters == null || filters!!.isEmpty()) {
            return
        }

        // Adapter, layout manager and configs are set up only on the first call, so filterId and
        // locationConfigs are not reloaded when the filters change later.
        if (null == adapter) {
            adapter = LocationFilterOptionAdapter(property, theme).apply {
                eventHub {
                    setOnClickListener(CheckBoxViewHolder::class.java, optionClickListener)
                }
            }

            val gridLayout = GridLayoutManager(context, rowColumns).apply {
                spanSizeLookup = this@LocationFilterSectionLayout.spanSizeLookup
            }
            recycleView.layoutManager = gridLayout
            recycleView.adapter = adapter
            updateLocationConfigs(filters!!)
        }
        // The rows are rebuilt from scratch on every call; a null result from convertItemDataList
        // leaves the adapter empty.
        adapter?.clear()
        adapter?.addAll(convertItemDataList(filters!!) ?: listOf())
        setDefaultHintsText()
        adapter?.notifyDataSetChanged()
    }

     override fun destroy() {
        adapter = null
        recycleView.adapter = null
        super.destroy()
    }

    private fun updateLocationConfigs(data: List<MNCUiFilter>) {
        if (data.isEmpty()) {
            return
        }
        // Only the first filter's id is used; the ids of the other filters are ignored.
        filterId = data.first().id
        locationConfigs = FilterConfigs.createLocationConfigs(property)
    }

    /**
     * Reads the adapter when each lookup runs, so once destroy clears the adapter every position
     * spans 1.
     */
    private val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // With rowColumns 3, a header takes a full row and its options fill three per row.
            val viewType = adapter?.getItemViewType(position)
            // Category rows (view type 2) span the whole row
            return if (null!= viewType && viewType == LocationFilterOptionAdapter.VIEW_TYPE_LOCATION_CHOICE_HEADER){ rowColumns } else {1}
        }
    }

    private val optionClickListener = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            (holder.getConfiguration().data as? FilterOptionData)?.also {
                val filter = it.filter
                // The new state is the inverse of the row's stored data, not of the view's current
                // state.
                val newChecked = !it.isChecked
                filterSet.updateFilter(filter, newChecked)
                if (newChecked) {
                    // The contains and remove checks keep selectedCount equal to the number of
                    // names in hintTextList, so options that share a name are counted only once.
                    if (!hintTextList.contains(filter.name)) {
                        hintTextList.add(filter.name)
                        selectedCount++
                    }
                } else {
                    if (hintTextList.remove(filter.name)) {
                        selectedCount--
                    }
                }
                // The row data changes after filterSet has been updated, and the row is then
                // redrawn at its adapter position.
                it.isChecked = newChecked
                adapter?.notifyItemChanged(holder.adapterPosition)
                updateHintText()
                onFilterChangedListener?.onFiltersChanged(filterSet, filter, sectionTitle)
            }
        }
    }

}
