package com.yahoo.mobile.client.android.monocle.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yahoo.mobile.client.android.libs.planeswalker.listing.PreloadTrigger
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.MNCDialogBox
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingPagination
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.OnCategorySelectorSwipeListener
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters
import java.util.UUID

class MNCSearchFragment : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener, OnFilterClickListener, MNCMoreButton.OnMoreButtonClickListener {

    internal lateinit var conditionData: MNCSearchConditionData

    private var originalConditionData: MNCSearchConditionData? = null
    private var extraFilters: List<MNCSndFilter>? = null

    private var searchResult: MNCSearchResult? = null

    private var relatedKeywords: List<String>? = null

    private var errorStatusCode: Int = 0
    private var errorMsg: String? = null

    private var searchPerformListener: IMNCSearchPerformListener? = null
    private var searchExtListener: IMNCSearchExtListener? = null

    private lateinit var overflowMenuBehavior: SrpOverflowMenuBehavior

    private lateinit var dataSource: MNCSrpDataSource
    private lateinit var tracker: IMNCSrpTracker
    private lateinit var property: MNCAppProperty
    private lateinit var trackingParams: MNCTrackingParams

    private lateinit var dialogBox: MNCDialogBox

    private var currentSearchProductRequest: MNCCancellableRequest? = null
    private var currentGlobalButtonRequest: MNCCancellableRequest? = null
    private var backFillTaskIdList: List<UUID>? = null

    //
    // Views
    //

    internal lateinit var layoutManager: GridLayoutManager
    internal lateinit var adapter: ProductListAdapter

    private lateinit var floatPaginationView: MNCFloatingPagination

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    
    private lateinit var loadingView: View
    private lateinit var emptyView: MNCEmptyView
    private lateinit var backToTopButton: FloatingActionButton

    private var enableTelemetry = true
    private var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None

    private val onLoadMoreTriggered: () -> Unit = { triggerLoadMore() }

    /**
     * The status code is reset to 0 before retrying, so a stale error code does not survive a
     * retry that fails differently.
     */
    private val onEmptyViewActionClicked = View.OnClickListener {
        emptyView.visibility = View.GONE
        emptyView.statusCode = 0
        searchProduct()
    }

    /**
     * Each reference is nulled after cancel so a later call does not cancel a request that has
     * already been replaced.
     */
    private fun cancelAllTask() {
        currentSearchProductRequest?.cancel()
        currentSearchProductRequest = null

        cancelBackFillTasks()

        currentGlobalButtonRequest?.cancel()
        currentGlobalButtonRequest = null
    }

    /**
     * Back-fill requests are tracked by UUID and cancelled through the shared API client, not
     * through a request handle.
     */
    private fun cancelBackFillTasks() {
        backFillTaskIdList?.let { taskIds ->
            for (uuid in taskIds) {
                MonocleApiClient.cancelRequest(uuid)
            }
        }
    }

    private fun buildCategoryBarSwipeListener() = object : OnCategorySelectorSwipeListener {
        override fun onCategorySelectorSwiped(view: View) {
            tracker.logCategorySelectorSwiped(conditionData)
        }
    }

    private fun buildPreloadScrollListener(): RecyclerView.OnScrollListener = PreloadTrigger(layoutManager, adapter, 10, onLoadMoreTriggered)

    private fun buildBackToTopScrollListener(): RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // Checked only when scrolling settles, so the button does not flicker during a
                // fling. It shows once the last visible index reaches 12 (the 13th item) or
                // beyond.
                if (lastVisibleItemPosition >= 12 && lastVisibleItemPosition != adapter.itemCount) {
                    backToTopButton.show()
                } else {
                    backToTopButton.hide()
                }
            }
        }
    }

    /**
     * A new compare dialog is created on every click and attached to the child fragment manager,
     * tying it to this fragment's lifecycle. Product picks in the dialog are forwarded to
     * searchPerformListener and do nothing while it is null.
     */
    private fun buildProductCompareListener(): View.OnClickListener = object : MNCProductCompareFragment.IMNCSearchPerformListener {
        override fun showProductItemPage(product: MNCProduct) {
            searchPerformListener?.showProductItemPage(product)
        }
    }.let { compareListener ->
        View.OnClickListener {
            MNCProductCompareFragment.newInstance()
                    .setSearchPerformListener(compareListener)
                    .show(childFragmentManager, null)

            tracker.logStartProductComparison(conditionData)
        }
    }

    /**
     * The checks run in order. An empty or null keyword wins first, so startsWith only ever sees a
     * non-null keyword. A "#" keyword is then tracked as a trending tag even if the conditions are
     * also an advanced backfill. For example, "#abc" in a store search takes the trending-tag
     * branch.
     */
    private fun createTrackingParams(searchConditionData: MNCSearchConditionData): MNCTrackingParams = searchConditionData.run {
        val keyword = searchConditionData.keyword

        when {
            // Store and seller searches share the Store target. Every other search is tracked
            // under Yauction.
            isInStoreOrSeller -> {
                when {
                    keyword.isNullOrEmpty() -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParamWithNullKeyword(Store) }
                    keyword.startsWith("#") -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParamWithTrendingTag(Store) }
                    isAdvancedBackfill() -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParamWithAdvancedBackfill(Store) }
                    else -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParam(Store) }
                }
            }
            else -> {
                when {
                    keyword.isNullOrEmpty() -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParamWithNullKeyword(Yauction) }
                    keyword.startsWith("#") -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParamWithTrendingTag(Yauction) }
                    isAdvancedBackfill() -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParamWithAdvancedBackfill(Yauction) }
                    else -> MNCTrackingParams.Builder.buildTrackingParams { newTrackingParam(Yauction) }
                }
            }
        }
    }

    /**
     * The empty view gets a retry action that calls searchProduct again. The query-count type is
     * set to Error so later logging reports this search as failed.
     */
    private fun displayEmptyViewForError(statusCode: Int) {
        emptyView.statusCode = statusCode

        val noNetworkText = string(R.string.ymnc_search_no_network)
        val refreshText = string(R.string.ymnc_search_refresh)

        emptyView.presenter = MNCEmptyViewPresenters.WithAction(noNetworkText,
                refreshText,
                onEmptyViewActionClicked)

        // Display
        emptyView.visibility = View.VISIBLE

        tracker.logErrorView(conditionData)

        queryCountTypeForLog = MNCQueryCountType.Error
    }
    
    companion object {

        /**
         * Conditions travel in the arguments bundle under "arg_search_conditions", so they survive
         * the fragment being recreated by the system.
         */
        @JvmStatic
        fun newInstance(conditionData: MNCSearchConditionData): MNCSearchFragment = MNCSearchFragment().apply {
            arguments = Bundle().apply {
                putParcelable("arg_search_conditions", conditionData)
            }
            // Needed so this fragment's options menu is included in the host's menu.
            setHasOptionsMenu(true)
        }
    }
}
