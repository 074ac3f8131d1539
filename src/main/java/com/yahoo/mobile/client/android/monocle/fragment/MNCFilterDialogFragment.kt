/*
 * Shows a full-screen dialog of filter sections in a RecyclerView, lets the user edit them, and
 * hands the final filter set to a listener when confirmed. newInstance packs the inputs into a
 * Bundle, onCreate unpacks them, and onCreateView builds the views and the initial sections. Each
 * filter change updates the shared conditionData, lets the property's decorator adjust sections,
 * and posts a one-item product request whose result updates the count text and rebuilds the
 * attribute sections. A section expand that arrives while that request runs is held in
 * targetScrollTitle and replayed when the response arrives. setTrackingParams must be called
 * before the first posted count request runs, since that request reads the lateinit
 * trackingParams.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.applyPrimaryButtonStyle
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigRegistry
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilterMerger
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.util.MNCViewUtils
import com.yahoo.mobile.client.android.monocle.view.MNCLoadingView
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.PriceRangeFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.filtersection.adapter.FilterSectionAdapter
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCLocationUpdateListener
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCMetroExpressLocationPickerListener
import hugo.weaving.DebugLog
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * The fragment allows user to change display a list of filter,
 * and reporting filter changed back to caller.
 */
public class MNCFilterDialogFragment : DialogFragment() {

    /**
     * Shared app property; it supplies the theme, the condition decorator, the filter manager and
     * the request configuration used throughout this class.
     */
    private val property = MonocleEnvironment.config.appProperty
    /**
     * Lazy because requireContext() only works once the fragment is attached; its first use is in
     * onCreateView.
     */
    private val propertyTheme by lazy { MNCThemeBuilder().build(requireContext(), property) }

    /**
     * The search condition this dialog edits in place: filter changes copy into its filterSet, and
     * each count request overwrites its limit, offset and spaceId.
     */
    private lateinit var conditionData: MNCSearchConditionData
    /**
     * Title of the section to open first; it is cleared in onCreateView once the initial sections
     * exist, so sections added later are not auto-opened.
     */
    private var targetToOpen: String? = null
    private var onFilterConfirmListener: OnFilterConfirmListener? = null
    private var onLocationUpdateListener: IMNCLocationUpdateListener? = null
    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the fragment; onDestroyView drops all pending posts.
     */
    private var handler = Handler()

    /**
     * Baseline for Clear all; it is deep-copied on each use so the stored set itself is not
     * edited.
     */
    private lateinit var defaultFilterSet: MNCUiFilterSet
    private lateinit var resultCountTv: TextView
    private lateinit var recycleView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: FilterSectionAdapter
    private lateinit var loadingView: MNCLoadingView
    private lateinit var trackingParams: MNCTrackingParams

    /**
     * Source of the option lists for the built-in sections and input to the decorator's section
     * list.
     */
    private val filtersConfiguration: MNCUiFilterSet = FilterConfigRegistry.createFilterSet()
    /**
     * Titles already reported to tracking, so each section is tracked at most once until the view
     * is destroyed.
     */
    private val filterSectionI13Record = HashSet<String>()
    /**
     * One-shot flag, consumed and reset by shouldOpenPickerFromSection().
     */
    private var shouldOpenPickerFromSection = false
    /**
     * Title of the section currently marked isTargetToOpen; expandedFilterSection unmarks it when
     * another section is expanded.
     */
    private var currentFilterSectionTitle: String? = null
    /**
     * Section the user last changed; handleSndFilterDataChanged keeps this section in place
     * instead of replacing or removing it.
     */
    private var lastChangedFilterSectionTitle: String? = null
    /**
     * Adapter index where attribute sections begin, equal to the item count after the built-in and
     * custom sections were added.
     */
    private var attributeFilterSectionStartPosition: Int = 0
    private var extraFilters: List<MNCSndFilter>? = null

    /**
     * Id of the in-flight count request, cancelled before a new one starts and when the view is
     * destroyed.
     */
    private var currentTaskId: UUID? = null
    /**
     * True from a filter change until its count response or failure; while true, expand requests
     * are deferred.
     */
    private var isFetchingProducts: Boolean = false
    /**
     * Number of outstanding loading requests; the loading view shows while it is above zero.
     */
    private val loadingFlagCount = AtomicInteger(0)
    /**
     * Title of a deferred expand request, with an empty string meaning none is pending.
     */
    private var targetScrollTitle: String = ""

    private val metroExpressDelegate =
        MonocleEnvironment.config.metroExpressDelegate

    companion object {
        /**
         * Everything goes into the arguments Bundle so the fragment can be recreated from it; an
         * empty targetToOpen or a null extraFilters leaves its key out, so onCreate reads null for
         * it.
         */
        @JvmStatic
        fun newInstance(defaultFilterSet: MNCUiFilterSet,
                        conditionData: MNCSearchConditionData,
                        extraFilters: List<MNCSndFilter>?,
                        targetToOpen: String?,
                        openPickerFromSection: Boolean): MNCFilterDialogFragment {
            val fragment = MNCFilterDialogFragment()
            val args = Bundle()
            // A clone of the caller's condition is stored, and this dialog edits only that stored
            // value.
            args.putParcelable("condition_data", conditionData.clone())
            args.putParcelable("default_filter_set", defaultFilterSet)
            if (!targetToOpen.isNullOrEmpty()) {
                args.putString("target_open", targetToOpen)
            }
            args.putBoolean("open_picker_from_section", openPickerFromSection)
            if (extraFilters != null) {
                args.putParcelableArrayList("extra_filters", ArrayList(extraFilters))
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(STYLE_NO_TITLE, R.style.Widget_MonocleStyle)
        // Each required argument fails fast with IllegalStateException; newInstance always sets
        // them.
        val args = arguments ?: throw IllegalStateException("argument is missing")
        conditionData = args.getParcelable("condition_data")
                ?: throw IllegalStateException("searchConditionData is missing")
        defaultFilterSet = args.getParcelable("default_filter_set")
                ?: throw IllegalStateException("default filterSet is missing")
        extraFilters = args.getParcelableArrayList("extra_filters")
        targetToOpen = args.getString("target_open")
        shouldOpenPickerFromSection =
                args.getBoolean("open_picker_from_section")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // With attachToRoot true, LayoutInflater returns the container when one is given,
        // otherwise the inflated root; the lookups below search from whichever is returned.
        val view = inflater.inflate(R.layout.ymnc_fragment_filter, container, true) as ViewGroup

        val filterSetConfirmButton = view.findViewById<Button>(R.id.ymnc_filter_set_confirm)
        propertyTheme.applyPrimaryButtonStyle(filterSetConfirmButton)
        filterSetConfirmButton.setOnClickListener(onConfirmButtonClicked)
        MNCViewUtils.setStateListAnimator(filterSetConfirmButton, null)


        resultCountTv = view.findViewById(R.id.ymnc_filter_result_counts)
        // The count text reuses the confirm button's color state list so both follow the themed
        // button style.
        resultCountTv.setTextColor(filterSetConfirmButton.textColors)
        // Only visibility depends on uiSpec; the count request still runs when the text is hidden.
        if (conditionData.uiSpec.isShowProductCountInFilterDialog()) {
            resultCountTv.visibility = View.VISIBLE
        } else {
            resultCountTv.visibility = View.GONE
        }

        val clearAllButton = view.findViewById<Button>(R.id.ymnc_filter_clear_all)
        clearAllButton.setTextColor(propertyTheme.linkColor)
        clearAllButton.setOnClickListener(onClearAllButtonClicked)

        val toolbar = view.findViewById<Toolbar>(R.id.ymnc_filter_toolbar)
        toolbar.setNavigationIcon(R.drawable.ymnc_icon_back)
        toolbar.contentInsetStartWithNavigation = 0
        toolbar.title = getString(R.string.ymnc_filter_title)
        // Back navigation dismisses without calling onFilterConfirmListener.
        toolbar.setNavigationOnClickListener { dismiss() }

        loadingView = view.findViewById(R.id.ymnc_filter_loading_view)
        // Stays hidden until setIsLoading raises loadingFlagCount above zero.
        loadingView.visibility = View.GONE

        adapter = FilterSectionAdapter(conditionData)
        // The adapter only gets a WeakReference; the fragment's own field keeps the listener alive
        // as long as the fragment.
        adapter.setLocationPickerListener(WeakReference(locationPickerListener))
        adapter.setOnFilterSectionExpandListener(onFilterSectionExpandListener)
        adapter.setOnFilterChangedListener(onFilterChangedListener)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recycleView = view.findViewById(R.id.ymnc_filter_section_list)
        recycleView.layoutManager = layoutManager
        recycleView.adapter = adapter
        recycleView.setItemAnimator(null)
        // Any scroll-state change takes focus and the keyboard away from the price range inputs.
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                hideKeyboardAndLeaveFocus()
            }
        })

        // Sections are built only when there is no saved state. Attribute sections must come last,
        // because initAttributeFilters records the current item count as
        // attributeFilterSectionStartPosition.
        if (savedInstanceState == null) {
            initFilters()
            initCustomFilters()
            initAttributeFilters()
            // With no requested target, the first section is opened and becomes current; with a
            // target, addFilterSection already marked the matching section. Either way
            // targetToOpen ends up null.
            if (targetToOpen.isNullOrEmpty()) {
                if (adapter.itemCount > 0) {
                    adapter[0].isTargetToOpen = true
                    currentFilterSectionTitle = adapter[0].title
                } else {
                    targetToOpen = null
                }
            } else {
                targetToOpen = null
            }
        }

        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                hideKeyboardAndLeaveFocus()
            }
        })
        // Initial count for the starting conditions.
        updateResultCounts()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending count requests are dropped first so none runs against the destroyed views.
        handler.removeCallbacksAndMessages(null)
        //notify subviews destroy
        for (i in 0 until adapter.itemCount) {
            val sectionView = recycleView.findViewHolderForAdapterPosition(i)?.itemView
            if (sectionView is FilterSectionLayout) {
                sectionView.destroy()
            }
        }
        filterSectionI13Record.clear()
        currentTaskId?.let { MonocleApiClient.cancelRequest(it) }
        // Both listeners are cleared here, so a caller must set them again after the view is
        // recreated.
        onFilterConfirmListener = null
        onLocationUpdateListener = null
        adapter.destroy()
        recycleView.adapter = null
    }

    @DebugLog
    private fun addFilterSection(type: MNCUiFilter.Type,
                                 title: String,
                                 uiFilters: List<MNCUiFilter>) {
        // isTargetToOpen also records the title as currentFilterSectionTitle when it matches.
        val isTargetToOpen = isTargetToOpen(title)
        adapter.addFilterSectionData(type, title, uiFilters, isTargetToOpen)
    }

    fun setOnFilterConfirmListener(onFilterConfirmListener: OnFilterConfirmListener) {
        this.onFilterConfirmListener = onFilterConfirmListener
    }

    fun setOnLocationUpdateListener(onLocationUpdateListener: IMNCLocationUpdateListener) {
        this.onLocationUpdateListener = onLocationUpdateListener
    }

    fun setTrackingParams(trackingParams: MNCTrackingParams) {
        this.trackingParams = trackingParams
    }

    private fun collapseAllFilterSections() {
        adapter.collapseAllFilterSections()
    }

    private fun decorateFilterSectionList() {
        // The decorator returns a map from insert position to section; a title already in the
        // adapter is skipped, so repeated calls insert only new sections. For example, {2: "X"}
        // inserts nothing if "X" already sits at any position.
        property.conditionDecorator.createFilterSectionList(conditionData, filtersConfiguration)?.let {
            it.forEach { entry ->
                if (adapter.getPositionByTitle(entry.value.title) == -1) {
                    insertFilterSection(entry.key,
                            entry.value.type,
                            entry.value.title,
                            entry.value.uiFilters)
                }
            }
        }
    }

    private val onFilterSectionExpandListener = object
        : FilterSectionLayout.OnFilterSectionExpandListener {
        // While a count request runs, an expand is remembered and replayed from onSuccess. Loading
        // is raised only on the first deferral, so one success or failure lowers it again; later
        // deferrals just replace the title. A collapse, or any request while idle, applies at once
        // and drops a pending deferral.
        override fun onExpand(isExpand: Boolean, title: String) {
            if (isExpand && isFetchingProducts) {
                if (targetScrollTitle.isEmpty()) {
                    setIsLoading(true)
                }
                targetScrollTitle = title
                return
            }
            targetScrollTitle = ""
            expandedFilterSection(title, isExpand)
            hideKeyboardAndLeaveFocus()
        }
    }

    private fun expandedFilterSection(title: String, isExpand: Boolean) {
        // The adapter returns the section's position, or -1 when no section has this title.
        val position = adapter.setFilterSectionIsExpand(title, isExpand)
        if (position == -1) {
            return
        }
        // The 200 ms delay lets the list lay out the expanded section before visibility is
        // checked; it scrolls only when the section is not fully visible. For example, position 7
        // with fully visible items 2..5 scrolls to 7.
        recycleView.postDelayed(object : Runnable {
            override fun run() {
                val firstCompletelyVisibleItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastCompletelyVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()
                if (position < firstCompletelyVisibleItemPosition ||
                        position > lastCompletelyVisibleItemPosition) {
                    layoutManager.scrollToPosition(position)
                }
            }
        }, 200)

        // The previously current section loses its open mark and is redrawn, so only one section
        // carries it.
        currentFilterSectionTitle?.let {
            if (title != currentFilterSectionTitle) {
                val oldPosition = adapter.getPositionByTitle(it)
                if (oldPosition != -1) {
                    adapter[oldPosition].isTargetToOpen = false
                    adapter.notifyItemChanged(oldPosition)
                }
            }
        }
        currentFilterSectionTitle = title
    }

    private val onFilterChangedListener = object : OnFilterChangedListener {
        override fun onFiltersChanged(filterSet: MNCUiFilterSet,
                                      changedFilter: MNCUiFilter,
                                      title: String) {
            // Set before the request is posted so expands during the fetch get deferred.
            isFetchingProducts = true
            conditionData.filterSet.copyFrom(filterSet)

            // Price range edits keep focus so the user can keep typing in the price fields.
            if (changedFilter.type != MNCUiFilter.Type.PriceRange) {
                hideKeyboardAndLeaveFocus()
            }
            val name = filterSet.cluster?.name
            // The "all" cluster option is stored as a null cluster, meaning no cluster
            // restriction.
            if (name == string(R.string.ymnc_filter_cluster_all)) {
                conditionData.cluster = null
            } else {
                conditionData.cluster = name
            }

            instrumentFilterSection(title, changedFilter)
            handleFilterChanged(conditionData, changedFilter)
            // Remembered so the next attribute rebuild keeps this section in place.
            lastChangedFilterSectionTitle = title
            updateResultCounts()
        }
    }

    private fun instrumentFilterSection(title: String, filter: MNCUiFilter) {
        // Content names: a price range gives "min~max", for example "100~500"; the metro shipment
        // filter gives its own name; any other filter gives "title_name", for example "Color_Red".
        // Attribute filters send FilterAttributeClicked and all others send FilterOptionClicked.
        if (filterSectionI13Record.contains(title)) return
        val contentName = when {
            filter.type == MNCUiFilter.Type.PriceRange -> "${filter.minPrice}~${filter.maxPrice}"
            filter.id == R.id.ymnc_filter_shipment_metro ->
                filter.name
            else ->
                "${title}_${filter.name.toString()}"
        }

        when {
            filter.type == MNCUiFilter.Type.Attribute -> {
                TrackEventPattern.FilterAttributeClicked
                        .createEvent(trackingParams, conditionData)
                        .withScreenName()
                        .withContentType(title)
                        .withContentName(contentName)
                        .send()
            }
            else -> {
                TrackEventPattern.FilterOptionClicked
                        .createEvent(trackingParams, conditionData)
                        .withScreenName()
                        .withContentType(title)
                        .withContentName(contentName)
                        .send()
            }
        }
        filterSectionI13Record.add(title)
    }

    private fun isTargetToOpen(title: String): Boolean {
        // Side effect: a match also records the title as currentFilterSectionTitle. After
        // onCreateView clears targetToOpen, this always returns false.
        return if (!targetToOpen.isNullOrEmpty() && targetToOpen == title) {
            currentFilterSectionTitle = targetToOpen
            true
        } else {
            false
        }
    }

    private fun getProductCount(result: MNCSearchResult): String {
        // Any backfill in the response makes the count "0", whatever total says.
        return if (result.backFill.isNotEmpty()) {
            0.toString()
        } else {
            result.total.toString()
        }
    }

    /**
     * Post an async task to update the result count view.
     * Page size will be set to 1 for minimum response size.
     * If there's an active call already in-flight, cancel it.
     */
    private fun updateResultCounts() {
        // Runs on the handler, so it executes after the current callback; cancelling the previous
        // request means only the latest conditions update the count. Success writes the count,
        // rebuilds the attribute sections and then replays a deferred expand; failure only clears
        // the flags and lowers loading.
        handler.post {
            currentTaskId?.let { MonocleApiClient.cancelRequest(it) }
            // Limit 1 and offset 0 are written into conditionData itself, so they remain in it
            // after this request.
            conditionData.setLimit(1)
            conditionData.setOffset(0)
            conditionData.spaceId = trackingParams.spaceId.toString()
            currentTaskId = MonocleApiClient.getProductList(property, conditionData,
                    object : ResponseListener<MNCSearchResult> {
                        override fun onFailure(statusCode: Int, msg: String?) {
                            isFetchingProducts = false
                            setIsLoading(false)
                        }

                        override fun onSuccess(result: MNCSearchResult) {
                            isFetchingProducts = false
                            setIsLoading(false)
                            resultCountTv.text = getString(R.string.ymnc_filter_result_count,
                                    getProductCount(result))

                            handleSndFilterDataChanged(result)
                            if (targetScrollTitle.isNotEmpty()) {
                                expandedFilterSection(targetScrollTitle, true)
                                targetScrollTitle = ""
                            }
                        }
                    })
        }
    }

    /**
     * onConfirmButtonClicked
     *
     * Apply the default sort to the filter set;
     * send back result via onFiltersConfirmed;
     * dismiss the dialog.
     */
    private val onConfirmButtonClicked = View.OnClickListener {
        // Make sure last input taken account
        hideKeyboardAndLeaveFocus()

        // The live filterSet of conditionData, not a copy, is updated with the default sort and
        // handed to the listener.
        val filterSet = conditionData.filterSet
        filterSet.updateFilter(property.filterManager
                .dialogInitializer.getDefaultSort(conditionData))
        onFilterConfirmListener?.onFiltersConfirmed(MNCFilterType.Filter, filterSet)
        dismiss()
    }

    /**
     * onClearAllButtonClicked
     *
     * Sets all filter to default value;
     * Update result counts.
     * Remove last change filter section;
     * Collapsed all filter sections;
     * Make sure input views are not focused.
     * And scroll the list back to the top.
     */
    private val onClearAllButtonClicked = View.OnClickListener {
        // Deep copy so later edits cannot alter defaultFilterSet.
        val filterSet = defaultFilterSet.deepCopy()
        conditionData.filterSet.copyFrom(filterSet)
        conditionData.cluster = null
        // Resets only the bound section views and lets the decorator re-insert its sections;
        // notifyDataSetChanged below rebinds the rest.
        resetFilterViews(filterSet)

        // An empty title means no section is held in place at the next attribute rebuild.
        lastChangedFilterSectionTitle = ""
        collapseAllFilterSections()
        updateResultCounts()
        hideKeyboardAndLeaveFocus()
        adapter.notifyDataSetChanged()
        recycleView.scrollToPosition(0)
    }

    private val locationPickerListener = object : IMNCMetroExpressLocationPickerListener {
        override fun showFeeDetails() {
            // Does nothing when the environment has no metro express delegate.
            metroExpressDelegate?.showFeeDetails(this@MNCFilterDialogFragment)
        }

        // The location is loaded only when the parent fragment is an MNCSearchFragment; otherwise
        // the callback is never invoked.
        override fun loadUserLocation(callback: MonocleEnvironment.IMNCMetroLocationCallback) {
            (parentFragment as? MNCSearchFragment)?.let {
                metroExpressDelegate?.loadUserLocation(it, callback)
            }
        }

        override fun setLocation(metroLocation: MNCMetroLocation?, gpsLocation: Location?) {
            // Forwards the picked locations to the caller's location listener, if one is set.
            onLocationUpdateListener?.onLocationUpdate(metroLocation, gpsLocation)
        }

        override fun setIsLoading(isLoading: Boolean) {
            this@MNCFilterDialogFragment.setIsLoading(isLoading)
        }

        override fun getCurrentFilterSectionTitle(): String? {
            return currentFilterSectionTitle
        }

        override fun shouldOpenPickerFromSection(): Boolean {
            return this@MNCFilterDialogFragment.shouldOpenPickerFromSection()
        }
    }

    /**
     * Returns true at most once per fragment instance; after the first true every call returns
     * false.
     */
    fun shouldOpenPickerFromSection(): Boolean {
        if (shouldOpenPickerFromSection) {
            shouldOpenPickerFromSection = false
            return true
        }
        return false
    }

    private fun initCustomFilters() {
        // A custom section is added only when uiSpec supplies custom options.
        conditionData.uiSpec.customFilterOptions.let {
            if (it.isNotEmpty()) {
                addFilterSection(MNCUiFilter.Type.Custom,
                        string(R.string.ymnc_custom_filter_title),
                        it)
            }
        }
    }

    private fun initFilters() {
        val dialogPresenter =
                property.filterManager.dialogPresenter
        // Registry order sets the section order; sections the presenter hides are skipped, and
        // every section's options come from filtersConfiguration.
        for (sectionConfig in FilterConfigRegistry.sections) {
            // Destructuring takes the section config's first component, its type.
            val (type) = sectionConfig
            if (!dialogPresenter.shouldShowSection(conditionData, type)) {
                continue
            }
            // the sort section is always skipped here
            if (type == MNCUiFilter.Type.Sort) {
                continue
            }
            addFilterSection(type,
                    FilterConfigUtils.getTitle(type),
                    filtersConfiguration.getData(type))
        }

        // Decorator sections are inserted after all registry sections exist so their positions
        // refer to the full list.
        decorateFilterSectionList()
    }

    private fun initAttributeFilters() {
        // Without extra filters enabled there are no attribute sections, and
        // attributeFilterSectionStartPosition stays 0.
        if (!conditionData.uiSpec.isShowExtraFilters()) return
        attributeFilterSectionStartPosition = adapter.itemCount
        // Merged against conditionData and stored back, replacing the original argument list.
        extraFilters = MNCSndFilterMerger(conditionData, null, extraFilters).merge()
        // convertUiFilters returns a map from section title to its filters; each section takes its
        // type from its first filter.
        val uiFilterMap = MNCUiFilter.convertUiFilters(extraFilters) ?: return
        for (key in uiFilterMap.keys) {
            val filters = uiFilterMap[key] ?: return
            val filterType = filters[0].type
            addFilterSection(filterType, key, filters)
        }
    }

    private fun handleFilterChanged(
            conditionData: MNCSearchConditionData,
            currentSelectedUiFilter: MNCUiFilter) {

        // Attribute changes skip decoration; the count response rebuilds those sections.
        if (currentSelectedUiFilter.type == MNCUiFilter.Type.Attribute) return

        // The decorator may change sections in the adapter and the filter set itself, after which
        // any newly listed sections are inserted.
        val decorator = property.conditionDecorator
        decorator.decorateFilterSection(conditionData, currentSelectedUiFilter, adapter)
        decorator.decorateFilterSet(conditionData.filterSet)
        decorateFilterSectionList()
    }

    private fun handleSndFilterDataChanged(searchResult: MNCSearchResult) {
        // An empty result, or extra filters turned off, leaves the current attribute sections as
        // they are.
        if (searchResult.sndFilters.isNullOrEmpty()) return
        if (!conditionData.uiSpec.isShowExtraFilters()) return

        val sndFilterList = MNCSndFilterMerger(conditionData, null, searchResult.sndFilters).merge()
        val uiFilterMap = MNCUiFilter.convertUiFilters(sndFilterList) ?: return
        val size = sndFilterList.size
        // The loop covers the longer of the new list and the existing attribute sections, so
        // leftover old sections get removed. Example: start 3, old A,B,C at 3..5, new [A',B'],
        // nothing last changed: A' and B' replace positions 3 and 4, then C at 5 is removed.
        val maxSize = max(size, adapter.itemCount - attributeFilterSectionStartPosition)
        var offset = attributeFilterSectionStartPosition
        var i = 0
        while (i < maxSize) {
            if (i < size) {
                val extraFilter = sndFilterList[i]
                val title = extraFilter.title
                // A title missing from the map stops the whole rebuild where it is.
                val filters = uiFilterMap[title] ?: return
                val filterType = if (extraFilter.isClusterAttribute) {
                    MNCUiFilter.Type.Cluster
                } else {
                    MNCUiFilter.Type.Attribute
                }
                when {
                    // The section being edited stays put: only a cluster section is refreshed, and
                    // offset is not advanced.
                    title == lastChangedFilterSectionTitle -> {
                        if (extraFilter.isClusterAttribute) {
                            updateFilterSection(filterType, title, filters, true, offset)
                        }
                        i++
                        continue
                    }
                    // Past the end of the adapter the section is appended.
                    offset > adapter.itemCount - 1 -> {
                        addFilterSection(filterType, title, filters)
                    }
                    else -> {
                        // Skips over the last-changed section if it sits at this slot, then
                        // replaces the next slot or appends.
                        if (adapter[offset].title == lastChangedFilterSectionTitle) {
                            offset++
                        }
                        if (offset > adapter.itemCount - 1) {
                            addFilterSection(filterType, title, filters)
                        } else {
                            updateFilterSection(filterType, title, filters, false, offset)
                        }
                    }
                }
            } else {
                // A surplus old section is removed in place, so offset stays the same; the
                // last-changed one is kept, and i-- cancels the i++ below so it does not use up an
                // iteration.
                if (adapter[offset].title == lastChangedFilterSectionTitle) {
                    i--
                } else {
                    adapter.removeAt(offset)
                    adapter.notifyItemRemoved(offset)
                    i++
                    continue
                }
            }
            i++
            offset++
        }
    }

    @DebugLog
    private fun updateFilterSection(type: MNCUiFilter.Type,
                                    title: String,
                                    filters: List<MNCUiFilter>,
                                    isTargetToOpen: Boolean,
                                    position: Int) {
        adapter.updateFilterSectionData(type, title, filters, isTargetToOpen, position)
    }

    @DebugLog
    private fun insertFilterSection(position: Int,
                                    type: MNCUiFilter.Type,
                                    title: String,
                                    uiFilters: List<MNCUiFilter>) {
        // Uses isTargetToOpen so an inserted section can still match a pending target title.
        val isTargetToOpen = isTargetToOpen(title)
        adapter.insertFilterSectionData(position, type, title, uiFilters, isTargetToOpen)
    }

    private fun resetFilterViews(filterSet: MNCUiFilterSet) {
        // Only sections with a bound view holder are reset here.
        for (i in 0 until adapter.itemCount) {
            val layout = recycleView.findViewHolderForAdapterPosition(i)?.itemView
            if (layout is FilterSectionLayout) {
                layout.resetFilterViews(filterSet)
            }
        }
        decorateFilterSectionList()
    }

    private fun hideKeyboardAndLeaveFocus() {
        // Finds the price range section by its localized title; nothing happens if it is absent or
        // its view is not bound.
        val index = adapter.getPositionByTitle(string(R.string.ymnc_filter_price_range))
        if (index < 0) {//not exist
            return
        }
        val sectionView = recycleView.findViewHolderForAdapterPosition(index)?.itemView
        if (sectionView is PriceRangeFilterSectionLayout) {
            sectionView.hideKeyboardAndLeaveFocus()
        }
    }

    private fun setIsLoading(isLoading: Boolean) {
        // The early return keeps the counter from going negative. Example: two true calls give 2,
        // the first false leaves 1 and the view stays visible, the second false gives 0 and hides
        // it, and a third false returns here.
        if (!isLoading && loadingFlagCount.get() == 0) {
            return
        }
        val newValue = if (isLoading) {
            loadingFlagCount.incrementAndGet()
        } else {
            loadingFlagCount.decrementAndGet()
        }

        val visibleIsLoading = newValue > 0
        // Only bound section views get the flag; sections bound later are not updated by this
        // call.
        for (i in 0 until adapter.size) {
            val sectionView = recycleView.findViewHolderForAdapterPosition(i)?.itemView
            if (sectionView is FilterSectionLayout) {
                sectionView.setIsLoading(visibleIsLoading)
            }
        }
        loadingView.visibility = if (visibleIsLoading) View.VISIBLE else View.GONE
    }

    /**
     * Receives MNCFilterType.Filter and the live filter set with the default sort applied, right
     * before the dialog dismisses.
     */
    interface OnFilterConfirmListener {
        fun onFiltersConfirmed(filterType: MNCFilterType,
                               filterSet: MNCUiFilterSet)
    }

    /**
     * Implemented by onFilterChangedListener and installed on the adapter in onCreateView; title
     * is the changed section's title.
     */
    interface OnFilterChangedListener {
        fun onFiltersChanged(filterSet: MNCUiFilterSet,
                             changedFilter: MNCUiFilter,
                             title: String)
    }
}
