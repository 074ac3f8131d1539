/*
 * Shows a search filter dialog's sections as a RecyclerView, one row per FilterSectionData held in
 * the adapter's own delegated MutableList. getItemViewType picks a layout kind for each section
 * and also writes the section's rowColumns. onCreateViewHolder builds the matching
 * FilterSectionLayout, and onBindViewHolder hands the data and the two listeners to
 * FilterSectionViewHolder. The expand and filter-changed listeners must be set before any row is
 * bound. Checkbox and location layouts share one RecycledViewPool, and metro express layouts reach
 * the outer location picker through a weakly held listener.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection.adapter

import android.location.Location
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.AdapterConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultConfigurableAdapter
import com.yahoo.mobile.client.android.libs.planeswalker.listing.DefaultDataSet
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigRegistry
import com.yahoo.mobile.client.android.monocle.filters.FilterFormType
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.uimodel.FilterSectionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.view.filtersection.CheckBoxFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.ColorFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.LocationFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.MetroExpressFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.PriceRangeFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.RadioButtonFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCMetroExpressLocationPickerListener

import java.lang.ref.WeakReference

/**
 * The adapter is itself the list of sections, so add, insert and index calls here change the
 * backing DefaultDataSet directly.
 */
internal class FilterSectionAdapter(
        private val conditionData: MNCSearchConditionData) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        ConfigurableAdapter,
        MutableList<FilterSectionData> by DefaultDataSet() {

    private val configurableAdapter = DefaultConfigurableAdapter()
    private val recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool().apply {
        // Up to 50 checkbox option views are kept in this pool, which every checkbox and location
        // section's inner list draws from.
        setMaxRecycledViews(CheckboxOptionAdapter.VIEW_TYPE_CHECK_BOX, 50)
    }
    private var expandListener: FilterSectionLayout.OnFilterSectionExpandListener? = null
    private var filterChangedListener: MNCFilterDialogFragment.OnFilterChangedListener? = null
    /**
     * Held weakly: once the referent is gone or destroy() clears this, every forwarded picker call
     * below does nothing.
     */
    private var locationPickerListenerRef: WeakReference<IMNCMetroExpressLocationPickerListener>? = null

    /**
     * Given once to each metro express layout when it is created, so a later
     * setLocationPickerListener call reaches existing rows without rebuilding them; with no
     * listener the title getter returns null and shouldOpenPickerFromSection returns false.
     */
    private val onLocationPickerEvent = object : IMNCMetroExpressLocationPickerListener {

        override fun getCurrentFilterSectionTitle() =
                locationPickerListenerRef?.get()?.getCurrentFilterSectionTitle()

        override fun loadUserLocation(callback: MonocleEnvironment.IMNCMetroLocationCallback) {
            locationPickerListenerRef?.get()?.loadUserLocation(callback)
        }

        override fun setIsLoading(isLoading: Boolean) {
            locationPickerListenerRef?.get()?.setIsLoading(isLoading)
        }

        override fun setLocation(metroLocation: MNCMetroLocation?, location: Location?) {
            locationPickerListenerRef?.get()?.setLocation(metroLocation, location)
        }

        override fun shouldOpenPickerFromSection() =
                locationPickerListenerRef?.get()?.shouldOpenPickerFromSection() ?: false

        override fun showFeeDetails() {
            locationPickerListenerRef?.get()?.showFeeDetails()
        }
    }

    override fun getItemCount(): Int = size

    /**
     * Checks run in a fixed order: metro express shipment, then attribute (color or not), then
     * cluster, and only then the registry's form type. For example a Location form gives
     * VIEW_TYPE_LOCATION with rowColumns 3, and a color attribute gives VIEW_TYPE_COLOR with 5.
     */
    override fun getItemViewType(position: Int): Int {
        val filterSectionData = this[position]
        val type = filterSectionData.type
        var viewType = VIEW_TYPE_MULTIPLE_CHOICE
        // Reset on every call so a value left from an earlier type does not survive; the branches
        // below overwrite it where they need another count.
        filterSectionData.rowColumns = 2
        val formType = FilterConfigRegistry.getFormType(type)
        // Matched by comparing the title with the localized string, so a section titled any other
        // way falls through to the form type lookup.
        if (type == MNCUiFilter.Type.Shipment &&
                filterSectionData.title == string(R.string.ymnc_metro_express)) {
            return VIEW_TYPE_METRO_EXPRESS
        } else if (type == MNCUiFilter.Type.Attribute) {
            if (filterSectionData.title == string(R.string.ymnc_filter_color)) {
                // set a presupposed row column quantity
                filterSectionData.rowColumns = 5
                return VIEW_TYPE_COLOR
            }
            return viewType
        } else if (type == MNCUiFilter.Type.Cluster) {
            filterSectionData.rowColumns = 1
            return VIEW_TYPE_SINGLE_CHOICE
        }

        // Form types not named here keep VIEW_TYPE_MULTIPLE_CHOICE with 2 columns.
        when (formType) {
            FilterFormType.SingleChoice -> {
                viewType = VIEW_TYPE_SINGLE_CHOICE
            }
            FilterFormType.PriceRange -> {
                viewType = VIEW_TYPE_PRICE_RANGE
            }
            FilterFormType.Location -> {
                viewType = VIEW_TYPE_LOCATION
                filterSectionData.rowColumns = 3
            }
            FilterFormType.MultipleChoice -> Unit
            else -> {
              MNCUiFilter.Type.Custom
            }
        }

        return viewType
    }

    override val configuration: AdapterConfiguration
        get() = configurableAdapter.configuration

    /**
     * setData runs before bind; requireNotNull throws IllegalArgumentException if either listener
     * is unset, which includes binding after destroy() has cleared the expand listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filterSectionData = this[position]

        setData(holder, position, filterSectionData)

        if (holder is FilterSectionViewHolder) {
            holder.bind(
                    filterSectionData,
                    conditionData,
                    requireNotNull(expandListener),
                    requireNotNull(filterChangedListener)
            )
        }
    }

    /**
     * Every view type that getItemViewType can return has a branch here; any other value throws
     * IllegalStateException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: FilterSectionLayout = when (viewType) {
            VIEW_TYPE_SINGLE_CHOICE -> RadioButtonFilterSectionLayout(parent.context)
            VIEW_TYPE_LOCATION -> LocationFilterSectionLayout(parent.context).apply {
                recycledViewPool = this@FilterSectionAdapter.recycledViewPool
            }
            VIEW_TYPE_PRICE_RANGE -> PriceRangeFilterSectionLayout(parent.context)
            VIEW_TYPE_MULTIPLE_CHOICE -> CheckBoxFilterSectionLayout(parent.context).apply {
                recycledViewPool = this@FilterSectionAdapter.recycledViewPool
            }
            VIEW_TYPE_COLOR -> ColorFilterSectionLayout(parent.context)
            VIEW_TYPE_METRO_EXPRESS -> MetroExpressFilterSectionLayout(parent.context)
                    .setLocationPickerListener(onLocationPickerEvent)
            else -> error("Unsupported viewType: $viewType".toString())
        }
        // The shared adapter configuration is applied to every new holder.
        return FilterSectionViewHolder(itemView).apply { configuration.applyTo(this) }
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must send a change notice itself.
     */
    fun addFilterSectionData(type: MNCUiFilter.Type, title: String, uiFilters: List<MNCUiFilter>, isTargetToOpen: Boolean) {
        add(FilterSectionData(type, title, uiFilters, isTargetToOpen))
    }

    fun insertFilterSectionData(position: Int, type: MNCUiFilter.Type, title: String, uiFilters: List<MNCUiFilter>, isTargetToOpen: Boolean) {
        add(position, FilterSectionData(type, title, uiFilters, isTargetToOpen))
        notifyItemInserted(position)
    }

    /**
     * Clears the open flag on every section and rebinds each row one by one.
     */
    fun collapseAllFilterSections() {
        for (i in 0 until itemCount) {
            this[i].isTargetToOpen = false
            notifyItemChanged(i)
        }
    }

    /**
     * Clears the expand listener and the picker reference; the filter-changed listener is left as
     * set.
     */
    fun destroy() {
        expandListener = null
        locationPickerListenerRef = null
    }

    /**
     * Linear scan that returns the first section whose title equals the argument, or -1 when none
     * does.
     */
    fun getPositionByTitle(title: String?): Int {
        for (i in 0 until itemCount) {
            if (title == this[i].title) {
                return i
            }
        }
        return -1
    }

    /**
     * Same first-match scan as getPositionByTitle, but it also sets the open flag and rebinds that
     * row; -1 means nothing changed.
     */
    fun setFilterSectionIsExpand(title: String, isExpand: Boolean): Int {
        for (i in 0 until itemCount) {
            val filterSectionData = this[i]
            if (title == filterSectionData.title) {
                filterSectionData.isTargetToOpen = isExpand
                notifyItemChanged(i)
                return i
            }
        }
        return -1
    }

    fun setLocationPickerListener(listenerRef: WeakReference<IMNCMetroExpressLocationPickerListener>) {
        locationPickerListenerRef = listenerRef
    }

    fun setOnFilterChangedListener(listener: MNCFilterDialogFragment.OnFilterChangedListener?) {
        filterChangedListener = listener
    }

    fun setOnFilterSectionExpandListener(listener: FilterSectionLayout.OnFilterSectionExpandListener?) {
        expandListener = listener
    }

    /**
     * Changes the section at position in place; since view type is derived from type and title,
     * the rebind may produce a different layout.
     */
    fun updateFilterSectionData(type: MNCUiFilter.Type, title: String, uiFilters: List<MNCUiFilter>, isTargetToOpen: Boolean, position: Int) {
        this[position].run {
            this.type = type
            this.title = title
            this.isTargetToOpen = isTargetToOpen
            this.uiFilters = uiFilters
        }
        notifyItemChanged(position)
    }

    /**
     * Keys shared by getItemViewType and onCreateViewHolder; both must keep the same set.
     */
    companion object {
        private const val VIEW_TYPE_SINGLE_CHOICE = 1
        private const val VIEW_TYPE_MULTIPLE_CHOICE = 2
        private const val VIEW_TYPE_PRICE_RANGE = 3
        private const val VIEW_TYPE_LOCATION = 4
        private const val VIEW_TYPE_COLOR = 5
        private const val VIEW_TYPE_METRO_EXPRESS = 6
    }
}
