package com.yahoo.mobile.client.android.monocle.fragment

import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.model.MNCBackfillStatus
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.getSpanCount
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.WeakResponseListener
import com.yahoo.mobile.client.android.monocle.network.listener.WeakSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TelemetryTracker
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.view.MNCDialogBox
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingCompareBanner
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener

import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.UUID

class MNCSearchFragment : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener, OnFilterClickListener, MNCMoreButton.OnMoreButtonClickListener {

    private lateinit var property: MNCAppProperty

    private var enableTelemetry: Boolean = true

    lateinit var tracker: IMNCSrpTracker
    lateinit var conditionData: MNCSearchConditionData
    lateinit var trackingParams: MNCTrackingParams

    private lateinit var recyclerView: RecyclerView
    private val itemLayoutConfig = SrpItemLayoutConfig()

    private var currentItemDecoration: RecyclerView.ItemDecoration? = null

    lateinit var layoutManager: GridLayoutManager

    private var backgroundBehavior: SrpBackgroundBehavior? = null
    private var dynamicAdsBehavior: SrpDynamicAdsBehavior? = null
    private var overflowMenuBehavior: SrpOverflowMenuBehavior? = null

    lateinit var adapter: ProductListAdapter

    internal lateinit var dataSource: MNCSrpDataSource

    private var originalConditionData: MNCSearchConditionData? = null

    // Notified whenever the search condition changes
    private var searchPerformListener: IMNCSearchPerformListener? = null

    private var searchExtListener: IMNCSearchExtListener? = null

    private lateinit var emptyView: MNCEmptyView
    private lateinit var loadingView: View
    private lateinit var dialogBox: MNCDialogBox
    private var floatingComparisonBottomSheet: MNCFloatingCompareBanner? = null

    private var currentSearchProductRequest: MNCCancellableRequest? = null
    private var isLoading = false

    private var offset = 0

    private var backFillTaskIdList: List<UUID>? = null
    private val cpBackfillProductData: MutableMap<String, MNCSearchResult> = LinkedHashMap()
    private var merchantBackfillData: MNCSearchResult? = null

    private val onAdvancedBackfillLoaded = object : OnAdvancedBackfillLoaded {
        override fun onFailure(exception: MNCException) {
        }

        override fun onCrossPropertyBackfillLoaded(pair: List<Pair<MNCAppProperty, MNCSearchResult?>>) {
            for (entry in pair) {
                entry.second?.let {
                    // Results are keyed by namespace, so two properties sharing a namespace keep
                    // only the later result. The LinkedHashMap keeps arrival order for insertion.
                    cpBackfillProductData[entry.first.namespace] = it
                }
            }

            // check finished
            if (backFillTaskIdList?.isEmpty() != false) {
                insertBackfillCards()
            }
        }

        override fun onMerchantBackfillLoaded(searchResult: MNCSearchResult?) {
            // Null results and results without sellers are ignored and do not replace the stored
            // merchant data.
            if (!searchResult?.sellers.isNullOrEmpty()) {
                merchantBackfillData = searchResult
            }

            // check finished
            if (backFillTaskIdList?.isEmpty() != false) {
                insertBackfillCards()
            }
        }

        override fun onBackFillRemoved(removedTaskId: UUID, remainingTaskIdList: List<UUID>) {
            // The remaining list replaces the stored one, and once it empties the collected
            // backfill is inserted.
            backFillTaskIdList = remainingTaskIdList

            // check finished
            if (backFillTaskIdList?.isEmpty() != false) {
                insertBackfillCards()
            }
        }

        override fun onAllLoadFinished() {
        }
    }

    private fun fetchAdvancedBackfill() {
        // Cross-property results from the earlier fetch are dropped before new tasks are
        // requested.
        cancelAllTask()
        cpBackfillProductData.clear()

        val cpConditionDataMap = mutableMapOf<MNCAppProperty, MNCSearchConditionData>()
        if (shouldEnableCrossPropertyBackfill()) {
            val cpProperties = MonocleEnvironment.config.cpbProperties
            cpProperties.forEach {
                val cpConditionData = MNCSearchConditionData().apply {
                    this.keyword = conditionData.searchableKeyword
                    this.spaceId = trackingParams.spaceId.toString()
                }
                cpConditionDataMap[it] = cpConditionData
            }
        }

        val merchantConditionData = if (shouldEnableMerchantBackfill()) {
            MNCSearchConditionData().apply {
                this.keyword = conditionData.searchableKeyword
                // The merchant lookup always asks for the first 10 sellers, separate from the main
                // result paging.
                setLimit(10)
                setOffset(0)
                this.spaceId = trackingParams.spaceId.toString()
                // The decorator runs after the defaults, so it sees, and may change, keyword,
                // limit, offset and spaceId.
                property.conditionDecorator.decorateSearchMerchant(this)
            }
        } else {
            null
        }

        // The returned IDs are the pending tasks that the callbacks count down to decide when
        // loading is finished.
        backFillTaskIdList = MonocleApiClient.getAdvancedBackfill(
            cpConditionDataMap,
            merchantConditionData,
            WeakResponseListener.from(onAdvancedBackfillLoaded)
        )
    }

    private fun handleBackfill(data: MNCSearchResult?) {
        data?.backFill?.firstOrNull()?.let { backfill ->
            if (backfill.isAllSiteSearch) {
                // An all-site backfill widens the search, so category, cluster and categoryExtra
                // scoping are dropped.
                conditionData.category = null
                conditionData.cluster = null
                conditionData.categoryExtra = null
            }
            if (backfill.status == MNCBackfillStatus.ClusterAll) {
                conditionData.filterSet.clearAll()
            }

            // Listeners are notified for any backfill entry, even when neither branch changed the
            // condition.
            searchPerformListener?.notifySearchConditionChanged(conditionData)
        }
    }
    private fun handleCategoryInfoIfCategoryNoTitle(data: MNCSearchResult?) {
        conditionData.category?.let { category ->
            val originalCategoryTitle = category.title
            val errorCategoryText = string(R.string.ymnc_category_title_error)

            // Null data means the load failed. The error text is shown only when there was no
            // title, so an existing title is kept.
            val updated = if (data == null) {
                if (originalCategoryTitle.isEmpty()) {
                    category.title = errorCategoryText
                    true
                } else {
                    false
                }
            } else {

                val categoryInfoList = data.categoryInfo
                // Only an empty title or the error placeholder is replaced by the first category's
                // title. A real title is never overwritten.
                if (categoryInfoList.isNotEmpty() && (originalCategoryTitle.isEmpty() || originalCategoryTitle == errorCategoryText)) {
                    category.title = categoryInfoList.first().title
                    true
                } else {
                    false
                }
            }
            if (updated) {
                searchPerformListener?.notifySearchConditionChanged(conditionData)
            }
        }
    }
    private fun handleDataFromBack() {
        emptyView.visibility = View.GONE

        // Returning to the page logs the screen without result data, and only if it was not
        // already logged.
        logScreenView(null)

        searchExtListener?.onDataReload(conditionData, "back")
    }

    private fun handleRefresh(byUserSwipe: Boolean) {
        cancelAllTask()
        // A refresh always restarts at the first page, with offset 0 and limit 20.
        offset = 0
        adapter.notifyLoadMoreStarted()
        // The full-screen loading view is shown only for programmatic refreshes, not for user
        // swipes.
        if (!byUserSwipe) {
            loadingView.visibility = View.VISIBLE
        }
        emptyView.visibility = View.GONE
        dialogBox.dismiss()
        isLoading = true
        // This is cleared so the new first page logs its screen view again.
        screenViewLogged = false

        if (enableTelemetry) {
            TelemetryTracker.startDurationEvent("search_page_first_load")
        }

        conditionData.setLimit(20)
        conditionData.setOffset(offset)
        conditionData.spaceId = trackingParams.spaceId.toString()
        currentSearchProductRequest = dataSource.load(conditionData, WeakSrpDataLoadedListener.from(onFirstPageLoaded))
    }

    // When searching in a store or seller, take the store name and logo of the first seller in the result.
    private fun handleSellerName(data: MNCSearchResult) {
        val sellers = data.sellers
        val seller = sellers.firstOrNull()
        val sellerStoreName = seller?.storeName

        // Case 1: handle originalConditionData
        originalConditionData?.let { conditionData ->
            if (conditionData.isInStoreOrSeller && seller != null && !sellerStoreName.isNullOrEmpty()) {
                val updatedSellerFilterParam = conditionData.seller?.copy(
                    storeName = sellerStoreName,
                    logoUrl = seller.logoUrl
                )
                conditionData.seller = updatedSellerFilterParam
            }
        }
        // Case 2: handle current conditionData and notify change
        if (conditionData.isInStoreOrSeller && seller != null && !sellerStoreName.isNullOrEmpty()) {
            // The seller is updated only when the result has a first seller with a non-empty store
            // name, and the new logo comes from that same seller.
            val updatedSellerFilterParam = this.conditionData.seller?.copy(
                storeName = sellerStoreName,
                logoUrl = seller.logoUrl
            )
            this.conditionData.seller = updatedSellerFilterParam
            searchPerformListener?.notifySearchConditionChanged(conditionData)
        }
    }

    private fun hideComparisonBar() {
        floatingComparisonBottomSheet?.visibility = View.GONE
    }

    private var screenViewLogged = false

    /**
     * The flag is checked and set under the lock, so concurrent callers log the screen only once.
     */
    @Synchronized
    private fun logScreenView(data: MNCSearchResult?) {
        if (screenViewLogged) {
            return
        }
        screenViewLogged = true

        tracker.logScreen(conditionData, data)
    }

    private fun isAdvancedBackfill(): Boolean {
        // A merchant result counts only when it has at least one seller.
        return cpBackfillProductData.isNotEmpty() || !merchantBackfillData?.sellers.isNullOrEmpty()
    }

    private fun setLayoutManager() {
        val spanCount = adapter.displayMode.getSpanCount()
        layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
            // The lookup is built with the same span count as the grid, so span sizes match the
            // column count.
            spanSizeLookup = itemLayoutConfig.createSpanSizeLookup(spanCount, adapter)
        }
        recyclerView.layoutManager = layoutManager

        // Clean up previous ItemDecoration to avoid accumulation
        currentItemDecoration?.let { oldDecoration ->
            recyclerView.removeItemDecoration(oldDecoration)
        }
        // Create and add new ItemDecoration
        currentItemDecoration = itemLayoutConfig.createItemDecoration(spanCount).also { newDecoration ->
            recyclerView.addItemDecoration(newDecoration)
        }

        recyclerView.addOnScrollListener(buildPreloadScrollListener())
        recyclerView.addOnScrollListener(buildBackToTopScrollListener())

        // Each SRP behavior is created below and attached to the RecyclerView
        SrpDynamicAdsBehavior(adapter).also {
            dynamicAdsBehavior = it
            recyclerView.addOnScrollListener(it)
        }
        SrpOverflowMenuBehavior(
            WeakReference(this), adapter, tracker
        ).also {
            overflowMenuBehavior = it
            recyclerView.addOnScrollListener(it)
        }
        SrpBackgroundBehavior().also {
            backgroundBehavior = it
            it.setup(recyclerView)
        }
    }

    private fun setMenuIconByDisplayMode(menuItem: MenuItem, isListMode: Boolean) {
        val icon = if (isListMode) {
            R.drawable.ymnc_icon_srp_browse_list
        } else {
            R.drawable.ymnc_icon_srp_browse_grid
        }

        menuItem.setIcon(icon)
        updateMenuColorByStyle()

        // If empty view is visible (product empty), menu item should be invisible.
        if (emptyView.visibility == View.VISIBLE) {
            setMenuVisibility(false)
        }
    }
}
