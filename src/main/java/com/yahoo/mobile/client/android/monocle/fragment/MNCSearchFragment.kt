/*
 * Hosts a product search results page. It takes its search condition from the arguments or from
 * Builder, loads the first page through an MNCSrpDataSource, and shows the results, an error view
 * or a no-result view in a grid or list RecyclerView. handleRefresh starts every first-page load
 * and onFirstPageLoaded fills the adapter. When that page is empty, cross-property and merchant
 * backfill may start; their callbacks collect into cpBackfillProductData and merchantBackfillData
 * until insertBackfillCards shows them. triggerLoadMore pages further by advancing offset, with
 * isLoading allowing one request at a time. Row clicks reach inner listener classes through the
 * adapter's event hub; these build new conditions for searchPerformListener while tracker records
 * each step.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderLongClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.PreloadTrigger
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.childOf
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.CpProductAdapter
import com.yahoo.mobile.client.android.monocle.adapter.CpSeeMoreViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageAdapter
import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdImageSearchEntranceGridViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdImageSearchEntranceListViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CampaignDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CpProductsViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventBannerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdImageSearchEntranceGridViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdImageSearchEntranceListViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCIntentDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolderV2
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.PromotionDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.QuestionnaireViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.RelatedStoreDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SellerBackGlobalViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd1xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd2xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd3xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd4xViewHolder
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.fragment.utils.MNCSmartCollectionDataManager
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchHistorySuggestionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCBackfillStatus
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCOtherPageType
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.model.createPageData
import com.yahoo.mobile.client.android.monocle.model.spanCount
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderLoader
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MNCDefaultSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.listener.WeakResponseListener
import com.yahoo.mobile.client.android.monocle.network.listener.WeakSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackEventNameRule
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackEventUtils
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TelemetryTracker
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.uimodel.addCustomFiltersForFilterDialog
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterChangedExceptSortType
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.util.BackEventDispatcher
import com.yahoo.mobile.client.android.monocle.util.MNCDeepLinkUtils
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.view.AttributeDdItemViewHolder
import com.yahoo.mobile.client.android.monocle.view.CategorySelectBar
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import com.yahoo.mobile.client.android.monocle.view.KeywordDdItemViewHolder
import com.yahoo.mobile.client.android.monocle.view.MNCDialogBox
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingCompareBanner
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingPagination
import com.yahoo.mobile.client.android.monocle.view.MNCLikeButton
import com.yahoo.mobile.client.android.monocle.view.MNCLoadingView
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate
import com.yahoo.mobile.client.android.monocle.view.listener.OnCategorySelectorSwipeListener
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCEmptyViewPresenter
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCIntentDdPresenter
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters
import com.yahoo.mobile.client.android.monocle.view.utils.MNCSrpEmptyViewHelper
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

/**
 * The fragment is responsible for requesting the search
 * data and displaying the data in RecyclerView.
 */
class MNCSearchFragment : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener, OnFilterClickListener,
    MNCMoreButton.OnMoreButtonClickListener {

    /**
     * Implemented by the host to open pages. For a new results page the fragment passes a cloned
     * and edited condition to showSearchPage. For other pages it passes showOtherPage a Bundle
     * that holds an MNCOtherPageType ordinal and its payload, and the returned map is used to work
     * out the tracked target type.
     */
    interface IMNCSearchPerformListener {
        /**
         * Callback to perform action at the beginning of a searching(Starting a new search page).
         */
        fun showSearchPage(condition: MNCSearchConditionData)

        // Show the image search page
        fun showImageSearchPage(conditionData: MNCSearchConditionData)

        /**
         * Perform action when an item in the product list is clicked
         * and return additional parameters if needed
         */
        fun showProductItemPage(product: MNCProduct): HashMap<String, Any?>?

        /**
         * Perform action for showing another page
         * and return additional parameters if needed
         */
        fun showOtherPage(args: Bundle): HashMap<String, Any?>?

        /**
         * Notify search condition is changed.
         */
        fun notifySearchConditionChanged(condition: MNCSearchConditionData)

        /**
         * Keys for the Bundle given to showOtherPage. The click listeners below write
         * "other_page_type" and "other_page_data" as string literals, which equal the first two
         * constants, so a change to these values has to be made in both places.
         */
        companion object {
            const val KEY_OTHER_PAGE_TYPE: String = "other_page_type"
            const val KEY_OTHER_PAGE_DATA: String = "other_page_data"
            const val KEY_DESTINATION_TYPE: String = "destinationType"
            const val DESTINATION_TYPE_BROWSER: Int = 1
            const val DESTINATION_TYPE_NONE: Int = 2
        }
    }

    /**
     * Set in onCreate from the condition, or earlier by Builder when a custom value is given.
     * Until then, getTrackingParams builds a fresh value from the search condition instead of
     * reading this field.
     */
    internal lateinit var trackingParams: MNCTrackingParams
    private lateinit var property: MNCAppProperty
    var searchExtListener: IMNCSearchExtListener? = null
    var promoButtonDelegate: IMNCPromoButtonDelegate? = null
    var searchPerformListener: IMNCSearchPerformListener? = null
    /**
     * The latest first-page result, handed to the filter bar so it can show filters for this
     * result. Each first-page response replaces it, a null response included.
     */
    private var searchResult: MNCSearchResult? = null
    /**
     * The live condition. Most click handlers clone it before changing anything. Filter confirms,
     * empty-view actions, backfill and seller handling, and the back-to-global button change it in
     * place instead.
     */
    lateinit var conditionData: MNCSearchConditionData // Current search conditions
        internal set
    /**
     * A clone of conditionData taken when a first page arrives, before handleSellerName and
     * handleBackfill edit the live condition. The adapter receives this same object as the old
     * data beside the current condition.
     */
    private var originalConditionData: MNCSearchConditionData? = null
    internal lateinit var dataSource: MNCSrpDataSource
    lateinit var adapter: ProductListAdapter
        internal set
    /**
     * Secondary filters for the filter bar. They come either from Builder or from the first
     * result, and the result only sets them when the UI spec allows extra filters and the result
     * has some.
     */
    private var extraFilters: List<MNCSndFilter>? = null
    private var relatedKeywords: List<String>? = null
    private lateinit var theme: MNCTheme
    /**
     * Guards triggerLoadMore. It is true from the start of a refresh, a page request or a backfill
     * fetch until the matching callback clears it.
     */
    private var isLoading = false
    /**
     * Start index of the next page to request. It is 0 during a refresh, one page size once the
     * first page arrives, and one page size more after each successful load-more.
     */
    private var offset = 0
    private val itemLayoutConfig = SrpItemLayoutConfig()
    private var browseModeMenuItem: MenuItem? = null
    /**
     * Set in onStop and cleared in onCreate. onResume uses it to tell a return to this page apart
     * from the first showing.
     */
    private var fromBackStack = false
    internal lateinit var tracker: IMNCSrpTracker
    private var searchItemDecorator: IMNCSearchItemDecorator? = null
    /**
     * Kept so that setLayoutManager can remove the previous decoration before adding one built for
     * the new span count.
     */
    private var currentItemDecoration: RecyclerView.ItemDecoration? = null
    private var dynamicAdsBehavior: SrpDynamicAdsBehavior? = null
    lateinit var filterBar: FilterBar
        internal set
    lateinit var layoutManager: GridLayoutManager
        internal set
    lateinit var overlayLoadingView: MNCLoadingView
        internal set

    /** The Floating Pagination View.  */
    private lateinit var floatPaginationView: MNCFloatingPagination
    private lateinit var recyclerView: RecyclerView

    /** Button listener to scroll to the top.  */
    private var backToTopButtonOnClickListener: View.OnClickListener? = null
    private lateinit var backToTopButton: FloatingActionButton
    /**
     * Registered as a local broadcast receiver in onAttach and unregistered in onDetach. It also
     * performs the scroll when the back-to-top button is tapped.
     */
    private val scrollToTopBehavior = SrpScrollToTopBehavior(WeakReference(this))
    /**
     * Receives the fragment's enter animation and animator callbacks, and is set up again with the
     * current bar, empty view and condition on each updateFilterBar.
     */
    internal val featureCueBehavior = SrpFeatureCueBehavior(WeakReference(this))
    private lateinit var loadingView: View
    private var customEmptyViewPresenter: IMNCEmptyViewPresenter? = null
    private lateinit var emptyView: MNCEmptyView

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /** Custom intent DD view presenter.  */
    private var customIntentDdPresenter: IMNCIntentDdPresenter? = null
    private lateinit var dialogBox: MNCDialogBox

    /** MNC Floating Comparison Bottom Sheet  */
    private var floatingComparisonBottomSheet: MNCFloatingCompareBanner? = null

    /** Category Order  */
    var customCategoryOrderLoader: MNCCustomCategoryOrderLoader? = null

    /** Similar Product List Dialog  */
    private var similarProductListDialog: MNCSimilarProductsFragment? = null
    private var backgroundBehavior: SrpBackgroundBehavior? = null
    private var overflowMenuBehavior: SrpOverflowMenuBehavior? = null
    /**
     * Handle for the running first-page or load-more request. cancelAllTask uses it to stop the
     * request before a refresh, a backfill fetch or view teardown.
     */
    private var currentSearchProductRequest: MNCCancellableRequest? = null
    /**
     * Handle for the one-item probe made by displayGlobalSearchButton. It is cancelled together
     * with the other requests.
     */
    private var currentGlobalButtonRequest: MNCCancellableRequest? = null
    /**
     * The merchant backfill result. It is stored only when it carries at least one seller, so its
     * sellers alone decide whether merchant backfill counts as content.
     */
    var merchantBackfillData: MNCSearchResult? = null
        internal set
    /**
     * Cleared when each backfill fetch starts and again in onDestroy. When it is non-empty the
     * page is showing cross-property backfill, and both setupRecyclerViewAndAdapter and onResume
     * check for that.
     */
    internal val cpBackfillProductData: MutableMap<String, MNCSearchResult> = LinkedHashMap()
    /**
     * Lets logScreenView log only once per showing. handleRefresh and onStop reset it.
     */
    private var screenViewLogged = false
    /**
     * Ids of the backfill tasks still pending. getAdvancedBackfill returns them and
     * onBackFillRemoved replaces the list each time. Null or empty means every task has ended.
     */
    private var backFillTaskIdList: List<UUID>? = null

    /** for telemetry usage only  */
    private var enableTelemetry = true
    /**
     * The kind of query result to log. It is None at start and after a pull, a filter change or a
     * restore; Error after a failed first load; and NoResult when the empty view or backfill is
     * shown.
     */
    var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None
        internal set
    private var errorMsg: String? = null

    /**
     * Kept from the last failed first load so that setupRecyclerViewAndAdapter can rebuild the
     * same error view when the view is recreated.
     */
    private var errorStatusCode = 0
    /**
     * Handles the response to handleRefresh, and the order of steps matters. The snapshot must be
     * cloned before handleSellerName, handleCategoryInfoIfCategoryNoTitle and handleBackfill edit
     * conditionData. updateFilterBar runs after them so the bar shows the edited condition.
     */
    private val onFirstPageLoaded = object : IMNCSrpDataLoadedListener {
        override fun onSuccess(result: MNCSearchResult?) {
            if (!isValid()) {
                return
            }
            if (enableTelemetry) {
                TelemetryTracker.stopDurationEvent("search_page_first_load")
            }
            searchResult = result
            swipeRefreshLayout!!.isRefreshing = false
            isLoading = false
            // A null result stops loading and logs the count, but leaves the previous adapter
            // content and views as they are.
            if (result == null) {
                tracker.logQueryCount(conditionData, null)
                return
            }
            val oldData = conditionData.clone()
            originalConditionData = oldData
            adapter.setTotalCount(result.total)
            // The first page covers indices 0 up to one page size minus one, so the next load-more
            // starts at one page size.
            offset = MonocleConstants.SRP_PRODUCT_PAGE_SIZE
            adapter.clearData()
            if (!result.sndFilters.isNullOrEmpty()) {
                if (conditionData.uiSpec.isShowExtraFilters()) extraFilters = result.sndFilters // Initialize the extra filters at first
            }
            handleSellerName(result)
            handleCategoryInfoIfCategoryNoTitle(result)
            handleBackfill(result)
            updateFilterBar()
            // The display mode comes from the condition's UI spec, or from the saved user
            // preference when the spec has none.
            if (result.total > 0) {
                val displayMode = conditionData.uiSpec.displayMode
                val newDisplayMode = displayMode ?: PreferenceUtils.userDisplayMode
                // Initialize display mode and UI.
                setDisplayMode(newDisplayMode, false)
                conditionData.addCustomFiltersForFilterDialog(result)
                adapter.setSearchResultData(result, oldData, conditionData, trackingParams)
            }

            // There are three outcomes. Results are shown. Or there are no results but backfill is
            // enabled: the loading view stays and isLoading is set so that no load-more starts
            // while backfill runs. Or the no-content empty view is shown.
            if (result.total > 0) {
                enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar())
                loadingView!!.visibility = View.GONE
                emptyView.visibility = View.GONE
                floatPaginationView!!.setTotalCount(result.total)
                dialogBox!!.dismiss()
                relatedKeywords = result.relatedKeywords
                setMenuVisibility(true)
                val totalCount = adapter.getTotalCount()
                // When the first page already reaches the total, for example a total of 7 with a
                // page size of 20, there is no next page, so the global-search button and bottom
                // space are added at once.
                if (totalCount >= 1 && offset >= totalCount) {
                    displayGlobalSearchButton()
                    adapter.showBottomSpace()
                }

                logScreenView(result)
                tracker.logQueryCount(conditionData, result)
            } else if (shouldEnableCrossPropertyBackfill() || shouldEnableMerchantBackfill()) {
                isLoading = true
                fetchAdvancedBackfill()
            } else {
                enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar())
                loadingView!!.visibility = View.GONE
                displayEmptyViewForNoContent()
                tracker.logQueryCount(conditionData, result)
            }
        }

        // Sets the total to -1, which setupRecyclerViewAndAdapter later reads as the error state,
        // and shows the error view with a refresh action. The browse menu item is hidden, and the
        // filter bar and category title are still refreshed.
        override fun onFailure(statusCode: Int, message: String?) {
            if (!isValid()) {
                return
            }
            // -11: the request was cancelled
            if (statusCode == MonocleConstants.ERROR_CANCELED) {
                return
            }
            errorStatusCode = statusCode
            errorMsg = message
            adapter.setTotalCount(-1)
            isLoading = false
            swipeRefreshLayout!!.isRefreshing = false
            loadingView!!.visibility = View.GONE
            displayEmptyViewForError(statusCode)
            setMenuVisibility(false)
            updateFilterBar()
            enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar())
            handleCategoryInfoIfCategoryNoTitle(null)
            tracker.logQueryCount(conditionData, null)
        }
    }
    /**
     * Passed to PreloadTrigger, which calls it while the list scrolls. Every call goes through the
     * isLoading and offset checks in triggerLoadMore.
     */
    private val onLoadMoreTriggered: () -> Unit = { triggerLoadMore() }

    /**
     * Resets the status code to 0 before reloading so that no old code stays on the hidden empty
     * view. The view is hidden at once, before the new response arrives.
     */
    private val onErrorViewActionClicked = View.OnClickListener {
        emptyView.visibility = View.GONE
        emptyView.statusCode = 0
        handleRefresh(false)
    }

    /**
     * Stops the main request, every pending backfill task by its id, and the global-button probe.
     * Callers run it before each new load so that an older request is stopped.
     */
    private fun cancelAllTask() {
        currentSearchProductRequest?.cancel()
        currentSearchProductRequest = null

        cancelBackFillTasks()

        currentGlobalButtonRequest?.cancel()
        currentGlobalButtonRequest = null
    }

    /**
     * Leaves backFillTaskIdList as it is. fetchAdvancedBackfill replaces the list with new ids
     * right after calling this.
     */
    private fun cancelBackFillTasks() {
        backFillTaskIdList?.let { taskIds ->
            for (uuid in taskIds) {
                MonocleApiClient.cancelRequest(uuid)
            }
        }
    }

    /**
     * A new listener is created on each adapter setup. It only logs the swipe together with the
     * current condition.
     */
    private fun buildCategoryBarSwipeListener() = object : OnCategorySelectorSwipeListener {
        override fun onCategorySelectorSwiped(view: View) {
            tracker.logCategorySelectorSwiped(conditionData)
        }
    }

    /**
     * Built against the current layoutManager, which is why setLayoutManager builds a new one each
     * time it replaces the manager.
     */
    private fun buildPreloadScrollListener(): RecyclerView.OnScrollListener = PreloadTrigger(layoutManager, adapter, 10, onLoadMoreTriggered)

    /**
     * Checked only when scrolling stops. The button shows once the last visible position is 12 or
     * more, for example with item 15 at the bottom, and hides again when the list is back near the
     * top.
     */
    private fun buildBackToTopScrollListener(): RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (lastVisibleItemPosition >= 12 && lastVisibleItemPosition != adapter.itemCount) {
                    backToTopButton.show()
                } else {
                    backToTopButton.hide()
                }
            }
        }
    }

    /**
     * Wraps a compare-fragment listener that forwards product taps to searchPerformListener, then
     * returns a click listener. Each click opens a new compare fragment in the child fragment
     * manager and logs that comparison started.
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
     * Picks tracking parameter classes from two facts: whether the search is scoped to a store or
     * seller, which gives the Booth variants, and what the keyword is. The checks run in order: an
     * empty keyword means category listing, a leading '#' means hashtag listing, present backfill
     * adds no-result params beside the search params, and anything else is plain search. For
     * example, keyword '#sale' in a store gives BoothHashtagListingTrackingParams.
     */
    private fun createTrackingParams(searchConditionData: MNCSearchConditionData): MNCTrackingParams = searchConditionData.run {
        val keyword = searchConditionData.keyword

        when {
            isInStoreOrSeller -> {
                when {
                    keyword.isNullOrEmpty() -> MNCTrackingParams.Builder.buildTrackingParams { BoothCategoryListingTrackingParams(this) }
                    keyword.startsWith("#") -> MNCTrackingParams.Builder.buildTrackingParams { BoothHashtagListingTrackingParams(this) }
                    isAdvancedBackfill() -> MNCTrackingParams.Builder.buildTrackingParams { BoothSearchListingTrackingParams(this); SearchNoResultTrackingParams(this) }
                    else -> MNCTrackingParams.Builder.buildTrackingParams { BoothSearchListingTrackingParams(this) }
                }
            }
            else -> {
                when {
                    keyword.isNullOrEmpty() -> MNCTrackingParams.Builder.buildTrackingParams { CategoryListingTrackingParams(this) }
                    keyword.startsWith("#") -> MNCTrackingParams.Builder.buildTrackingParams { HashtagListingTrackingParams(this) }
                    isAdvancedBackfill() -> MNCTrackingParams.Builder.buildTrackingParams { SearchListingTrackingParams(this); SearchNoResultTrackingParams(this) }
                    else -> MNCTrackingParams.Builder.buildTrackingParams { SearchListingTrackingParams(this) }
                }
            }
        }
    }

    /**
     * Uses the no-network text for every failure status. The status code is stored on the view,
     * and the query type becomes Error for logging.
     */
    private fun displayEmptyViewForError(statusCode: Int) {
        emptyView.statusCode = statusCode

        val noNetworkText = string(R.string.ymnc_search_no_network)
        val refreshText = string(R.string.ymnc_search_refresh)

        emptyView.presenter = MNCEmptyViewPresenters.WithAction(noNetworkText,
                refreshText,
                onErrorViewActionClicked)

        // Display
        emptyView.visibility = View.VISIBLE

        tracker.logErrorView(conditionData)

        queryCountTypeForLog = MNCQueryCountType.Error
    }
    

    /**
     * Does nothing when the fragment has no activity. The adapter also receives this listener for
     * report buttons inside rows.
     */
    private val onEmptyViewReportButtonClicked = View.OnClickListener {
        val activity = activity
        if (activity != null) {
            startActivity(RefinementReportActivity.newIntent(activity, property.refinementReportHost))
        }
    }

    /**
     * Used as the action for each no-content case that offers one. onClearFilter decides what to
     * drop from the status code stored on the empty view.
     */
    private val onEmptyViewActionClicked = View.OnClickListener { onClearFilter() }

    /**
     * Chooses text, action and status code from the helper's flags in priority order: store search
     * (with filters, then in a store category, then plain), store home page, category, filters,
     * empty query, report form, default. The status code set here is what onClearFilter reads to
     * know what to remove. For example, a keyword search in a store with filters gives
     * STATUS_NO_CONTENT_INSTORE_FILTERS, and its action clears those filters.
     */
    private fun displayEmptyViewForNoContent() {
        val helper = MNCSrpEmptyViewHelper(conditionData)
        if (helper.searchInBooth) {
            if (helper.withFilters) {
                emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_INSTORE_FILTERS
                emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_booth_with_filters),
                        string(R.string.ymnc_store_empty_action_with_filters),
                        onEmptyViewActionClicked)
            } else if (helper.searchInBoothCategory) {
                emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_INSTORE_CATEGORY
                emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_booth_category, conditionData.categoryOrClusterName.orEmpty()),
                        string(R.string.ymnc_search_global_all_in_store),
                        onEmptyViewActionClicked)
            } else {
                emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_INSTORE
                emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_booth),
                        string(R.string.ymnc_search_global_all),
                        onEmptyViewActionClicked)
            }
        } else if (helper.inBoothHomePage) {
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_GENERAL
            emptyView.presenter = MNCEmptyViewPresenters.Default(string(R.string.ymnc_search_no_content_in_booth_no_product))
        } else if (helper.inCategory) {
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_INCATEGORY
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_in_category),
                    string(R.string.ymnc_search_global_all),
                    onEmptyViewActionClicked)
        } else if (helper.withFilters) {
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_GENERAL_FILTERS
            emptyView.presenter = MNCEmptyViewPresenters.WithAction(string(R.string.ymnc_search_no_content_filters),
                    string(R.string.ymnc_store_empty_action_with_filters),
                    onEmptyViewActionClicked)
        } else if (helper.isEmptyQuery) {
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_GENERAL
            emptyView.presenter = MNCEmptyViewPresenters.Default(string(R.string.ymnc_search_no_content_filters))
        } else if (property.isEnableEmptyViewReportForm) {
            emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_GENERAL
            emptyView.presenter = MNCEmptyViewPresenters.WithReportForm(theme, onEmptyViewReportButtonClicked)
        } else {
            // This branch sets no status code, so the empty view keeps the code it already had.
            emptyView.presenter = MNCEmptyViewPresenters.Default(string(R.string.ymnc_search_no_content))
        }
        // update emptyText if needed.
        val spec = conditionData.uiSpec
        // A message from the UI spec replaces the presenter's text only when it is non-empty; null
        // is treated as empty.
        var emptyText = spec.emptyViewMessage
        if (emptyText == null) {
            emptyText = ""
        }
        if (emptyText.isNotEmpty()) {
            emptyView.setText(emptyText)
        }
        emptyView.setUiSpec(spec)

        emptyView.visibility = View.VISIBLE
        // The custom presenter runs after the built-in one has been applied, so it can override
        // what was set.
        customEmptyViewPresenter?.showEmptyView(emptyView)

        // Shown only when the helper asks for it. The box waits for the next layout before it
        // appears.
        if (helper.shouldDisplayEmptyMsgBox) {
            displayEmptyViewMsgBox()
        }

        setMenuVisibility(false)

        // tracking
        tracker.logEmptyView(conditionData)
        queryCountTypeForLog = MNCQueryCountType.NoResult
    }

    /**
     * Waits for the empty view's next layout so that measuredWidth and the filter bar's window
     * position are known; the listener removes itself so it runs once. The text is chosen by
     * barcode first, then keyword, then a generic listing message. The box is as wide as the empty
     * view less twice the large margin, and sits just below the filter bar, or at the bar's top
     * when the bar is not visible.
     */
    private fun displayEmptyViewMsgBox() {
        emptyView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                val keyword = conditionData.keyword
                if (!TextUtils.isEmpty(conditionData.barCode)) {
                    dialogBox.setContentText(string(R.string.ymnc_search_barcode_no_content_msg))
                } else if (!TextUtils.isEmpty(keyword)) {
                    dialogBox.setContentText(string(R.string.ymnc_search_no_content_msg, keyword.orEmpty()))
                } else {
                    dialogBox.setContentText(string(R.string.ymnc_listing_no_content_msg))
                }
                dialogBox.setWidth(emptyView.measuredWidth - pixelOffset(R.dimen.ymnc_common_margin_l) * 2)
                dialogBox.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

                val location = IntArray(2)
                filterBar.getLocationInWindow(location)

                dialogBox.showAtLocation(view, Gravity.TOP or Gravity.CENTER, 0,
                        location[1] + if (filterBar.visibility == View.VISIBLE) filterBar.measuredHeight else 0)
            }
        })
    }

    /**
     * Applies only to keyword searches inside a store or seller outside a duplicate group. It asks
     * for one item of the same search with the store scope removed, and adds the button only when
     * that probe finds at least one result.
     */
    private fun displayGlobalSearchButton() {
        val searchInBooth = conditionData.keyword?.isNotEmpty() == true && conditionData.isInStoreOrSeller
        val hasNDDGroup = conditionData.nddGroupId?.isNotEmpty() == true
        if (searchInBooth && !hasNDDGroup) {
            // the last item already being view type 8 means no global search button is added
            val noProductBtnExist = adapter.getItemViewType(adapter.itemCount - 1) == ProductListAdapter.VIEW_TYPE_SELLER_GLOBAL_BUTTON
            if (noProductBtnExist) {
                return
            }
            // remove values to form the global search condition.
            val cloned = conditionData.clone()
            // Inside a store category, dropping category, extra and cluster widens the search to
            // the whole store. Otherwise dropping the seller widens it to all sellers.
            if (conditionData.isInCategoryOrCluster) {
                cloned.category = null
                cloned.categoryExtra = null
                cloned.cluster = null
            } else {
                cloned.seller = null
            }
            // A limit of 1 is enough because only the total of the probe is read.
            cloned.setLimit(1)
            cloned.setOffset(0)
            cloned.spaceId = trackingParams.spaceId.toString()

            currentGlobalButtonRequest = dataSource.load(cloned, object : IMNCSrpDataLoadedListener {
                override fun onSuccess(result: MNCSearchResult?) {
                    // only add global search button if search result is not empty.
                    if (result != null && result.total != 0) {
                        adapter.setStoreGlobalSearchData(result)
                    }
                }

                // A failed probe adds nothing and leaves the page unchanged.
                override fun onFailure(statusCode: Int, message: String?) {}
            })
        }
    }

    /**
     * Each callback stores its part and then checks whether any tasks remain. Whichever callback
     * finds none pending calls insertBackfillCards. Failures are ignored here, so the remaining
     * callbacks decide when the cards go in.
     */
    private val onAdvancedBackfillLoaded = object : OnAdvancedBackfillLoaded {
        override fun onFailure(exception: MNCException) {
        }

        override fun onCrossPropertyBackfillLoaded(pair: List<Pair<MNCAppProperty, MNCSearchResult?>>) {
            for (entry in pair) {
                entry.second?.let {
                    // Results are keyed by property name, as the adapter reads them. The LinkedHashMap keeps arrival order for insertion.
                    cpBackfillProductData[entry.first.name] = it
                }
            }

            // check finished
            if (backFillTaskIdList?.isEmpty() != false) {
                // The test is true when the list is null or empty, so when there are no tracked
                // tasks the cards are inserted right after the first result arrives.
                insertBackfillCards()
            }
        }

        override fun onMerchantBackfillLoaded(searchResult: MNCSearchResult?) {
            // Kept only when it has sellers, so an empty merchant result does not count as
            // backfill.
            if (!searchResult?.sellers.isNullOrEmpty()) {
                merchantBackfillData = searchResult
            }

            // check finished
            if (backFillTaskIdList?.isEmpty() != false) {
                insertBackfillCards()
            }
        }

        // Called as each task ends. The remaining list it brings replaces the stored one, and an
        // empty list triggers the insert.
        override fun onBackFillRemoved(removedTaskId: UUID, remainingTaskIdList: List<UUID>) {
            backFillTaskIdList = remainingTaskIdList

            // check finished
            if (backFillTaskIdList?.isEmpty() != false) {
                insertBackfillCards()
            }
        }

        override fun onAllLoadFinished() {
            // The client answers for all tasks at once, so the list still pending is settled here.
            if (backFillTaskIdList?.isEmpty() == false) {
                // Acting only on a non-empty list keeps the cards from being inserted a second
                // time after another callback already emptied it.
                backFillTaskIdList = emptyList()
                insertBackfillCards()
            }
        }
    }

    /**
     * Shows the collected backfill once every backfill task has ended, or the empty view when none
     * of them brought results.
     */
    private fun insertBackfillCards() {
        if (!isValid()) {
            return
        }
        // Loading state is cleared whichever branch follows.
        loadingView.visibility = View.GONE
        isLoading = false

        // Backfill content exists when cross-property data is non-empty or merchant data has
        // sellers. Otherwise the normal no-result page is shown, as if no backfill had run.
        if (isAdvancedBackfill()) {
            // Cannot sticky
            enableStickyFilterBar(false)

            // backfillData, cpBackfillProductData -> SRP adapter
            adapter.setBackfillData(merchantBackfillData, cpBackfillProductData, conditionData, getTrackingParams())
            // The compare bar is hidden while backfill cards are on screen.
            hideComparisonBar()

            // Log EmptyView
            tracker.logEmptyView(conditionData)
            queryCountTypeForLog = MNCQueryCountType.NoResult
        } else {
            // Sometimes the merchant backfill will return no data
            handleCategoryInfoIfCategoryNoTitle(null)
            updateFilterBar()
            enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar())
            displayEmptyViewForNoContent()
        }
        tracker.logQueryCount(conditionData, null)
    }

    /**
     * Each cross-property listed in the config gets a fresh condition that holds only the
     * searchable keyword and the space id. Merchant backfill gets one with its own page size,
     * offset 0 and the property's merchant decoration. Both go to one client call, and the task
     * ids it returns stay pending until the callbacks remove them.
     */
    private fun fetchAdvancedBackfill() {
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

        // Null when merchant backfill is off, so only cross-property tasks are requested.
        val merchantConditionData = if (shouldEnableMerchantBackfill()) {
            MNCSearchConditionData().apply {
                this.keyword = conditionData.searchableKeyword
                setLimit(MonocleConstants.SRP_MERCHANT_BACKFILL_PAGE_SIZE)
                setOffset(0)
                this.spaceId = trackingParams.spaceId.toString()
                property.conditionDecorator.decorateSearchMerchant(this)
            }
        } else {
            null
        }

        backFillTaskIdList = MonocleApiClient.getAdvancedBackfill(
            cpConditionDataMap,
            merchantConditionData,
            WeakResponseListener.from(onAdvancedBackfillLoaded)
        )
    }

    /**
     * Only the first backfill entry is read. An all-site backfill drops category, cluster and
     * extra; a ClusterAll status clears every filter. The host is notified whenever an entry
     * exists, even when neither change applied.
     */
    private fun handleBackfill(data: MNCSearchResult?) {
        data?.backFill?.firstOrNull()?.let { backfill ->
            if (backfill.isAllSiteSearch) {
                conditionData.category = null
                conditionData.cluster = null
                conditionData.categoryExtra = null
            }
            if (backfill.status == MNCBackfillStatus.ClusterAll) {
                conditionData.filterSet.clearAll()
            }

            searchPerformListener?.notifySearchConditionChanged(conditionData)
        }
    }
    /**
     * Fills in a missing category title. Without data, an empty title becomes the error text. With
     * data, an empty title or the error text becomes the title of the first category info. For
     * example, a category opened with title '' whose load fails gets the error text, and a later
     * successful refresh replaces it. The host is notified only when the title changed.
     */
    private fun handleCategoryInfoIfCategoryNoTitle(data: MNCSearchResult?) {
        conditionData.category?.let { category ->
            val originalCategoryTitle = category.title
            val errorCategoryText = string(R.string.ymnc_category_title_error)

            val updated = if (data == null) {
                if (originalCategoryTitle.isEmpty()) {
                    category.title = errorCategoryText
                    true
                } else {
                    false
                }
            } else {

                val categoryInfoList = data.categoryInfo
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
    /**
     * Restores a page whose adapter survived view recreation. No request is made: pagination gets
     * the kept total, and the screen view is logged without a result.
     */
    private fun handleDataFromBack() {
        emptyView.visibility = View.GONE
        floatPaginationView.setTotalCount(adapter.getTotalCount())

        logScreenView(null)

        searchExtListener?.onDataReload(conditionData, "back")
    }

    /**
     * Starts a first-page load from offset 0 with the current condition. A swipe refresh already
     * shows its own spinner, so the full loading view is shown only for other callers. Resetting
     * screenViewLogged lets the new result log its screen view.
     */
    private fun handleRefresh(byUserSwipe: Boolean) {
        cancelAllTask()
        offset = 0
        adapter.notifyLoadMoreStarted()
        if (!byUserSwipe) {
            loadingView.visibility = View.VISIBLE
        }
        emptyView.visibility = View.GONE
        dialogBox.dismiss()
        isLoading = true
        screenViewLogged = false

        if (enableTelemetry) {
            TelemetryTracker.startDurationEvent("search_page_first_load")
        }

        conditionData.setLimit(MonocleConstants.SRP_PRODUCT_PAGE_SIZE)
        conditionData.setOffset(offset)
        conditionData.spaceId = trackingParams.spaceId.toString()
        // The handle is kept for cancelAllTask, and the response goes to onFirstPageLoaded.
        currentSearchProductRequest = dataSource.load(conditionData, WeakSrpDataLoadedListener.from<MNCSearchResult>(onFirstPageLoaded))
    }

    // When searching in a store or seller, take the store name and logo of the first seller in the result.
    private fun handleSellerName(data: MNCSearchResult) {
        // Only the first seller is used. Nothing changes unless it exists and has a non-empty
        // store name.
        val sellers = data.sellers
        val seller = sellers.firstOrNull()
        val sellerStoreName = seller?.storeName

        // Case 1: handle originalConditionData
        originalConditionData?.let { conditionData ->
            if (conditionData.isInStoreOrSeller && seller != null && !sellerStoreName.isNullOrEmpty()) {
                // Inside this block conditionData names the snapshot, not the field. The snapshot
                // is the same object later passed to the adapter as old data, so it carries the
                // store name and logo too.
                val updatedSellerFilterParam = conditionData.seller?.copy(
                    name = sellerStoreName,
                    logoUrl = seller.logoUrl
                )
                conditionData.seller = updatedSellerFilterParam
            }
        }
        // Case 2: handle current conditionData and notify change
        if (conditionData.isInStoreOrSeller && seller != null && !sellerStoreName.isNullOrEmpty()) {
            // Only the change to the current condition is reported to the host; the snapshot is
            // updated without notice.
            val updatedSellerFilterParam = this.conditionData.seller?.copy(
                name = sellerStoreName,
                logoUrl = seller.logoUrl
            )
            this.conditionData.seller = updatedSellerFilterParam
            searchPerformListener?.notifySearchConditionChanged(conditionData)
        }
    }

    private fun hideComparisonBar() {
        floatingComparisonBottomSheet?.visibility = View.GONE
    }


    /**
     * Logs at most once until screenViewLogged is reset. The flag is checked and set while holding
     * the fragment's monitor.
     */
    @Synchronized
    private fun logScreenView(data: MNCSearchResult?) {
        if (screenViewLogged) {
            return
        }
        screenViewLogged = true

        tracker.logScreen(conditionData, data)
    }

    /**
     * Read when deciding between backfill cards and the empty view, when restoring from the back
     * stack, and when choosing tracking params.
     */
    private fun isAdvancedBackfill(): Boolean {
        return cpBackfillProductData.isNotEmpty() || !merchantBackfillData?.sellers.isNullOrEmpty()
    }

    /**
     * Builds a grid whose span count comes from the display mode, with a span lookup from
     * itemLayoutConfig so that rows can span differently. It runs at setup and on every display
     * mode change, and each call adds new scroll listeners and behaviors to the RecyclerView.
     */
    private fun setLayoutManager() {
        val spanCount = adapter.displayMode.spanCount
        layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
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

        // Both listeners are built against the layoutManager just created.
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

    /**
     * The icon shows the current mode: true gives the list icon. The theme tint is applied again
     * after the icon changes.
     */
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

    /**
     * Inflates the theme's loading layout and adds it as the last child, so it draws above the
     * other views; being clickable, it takes touches while shown. It starts hidden.
     */
    private fun setupLoadingView() {
        view?.let {
            if (it is ViewGroup) {
                val loadingView = LayoutInflater.from(requireContext()).inflate(theme.loadingLayoutResId, it, false) as View
                loadingView.id = R.id.ymnc_srp_loading_view
                loadingView.visibility = GONE
                loadingView.isClickable = true
                this.loadingView = loadingView
                it.addView(this.loadingView, it.childCount)
            }
        }
    }

    /**
     * Needs layoutManager, so it must run after setupRecyclerViewAndAdapter.
     */
    private fun setupFloatingPagination() {
        if (conditionData.uiSpec.isShowFloatPagination()) {
            floatPaginationView.setup(recyclerView, layoutManager)
        }
    }

    /**
     * An empty filter set is replaced with the defaults; otherwise the filters stay and only the
     * sort is checked against what the property allows.
     */
    private fun setupDefaultFilter() {
        if (conditionData.filterSet.isEmpty()) {
            conditionData.applyDefaultFilterSet()
        } else {
            conditionData.applyAvailableSort(property)
        }
    }

    /**
     * Inflates the compare sheet stub only when the theme enables compare for the display mode at
     * setup; a later mode switch does not add or remove it. The sheet starts invisible, and
     * showComparisonBar shows it once the comparison manager holds products.
     */
    private fun setupCompareBanner() {
        view?.let {
            if (it is ViewGroup) {
                val shouldShowCompareButton = when (adapter.displayMode) {
                    MNCDisplayMode.List -> theme.listItemTheme.showCompareAction
                    else -> theme.gridItemTheme.showCompareAction
                }

                if (shouldShowCompareButton) {
                    val banner = it.findViewById<ViewStub>(R.id.ymnc_srp_comparison_bottom_sheet_stub)
                            .inflate()
                    banner.visibility = INVISIBLE
                    val bottomSheet = it.findViewById<MNCFloatingCompareBanner>(R.id.ymnc_srp_comparison_bottom_sheet)
                    bottomSheet.setOnStartComparisonListener(buildProductCompareListener())
                    floatingComparisonBottomSheet = bottomSheet
                }
            }
        }
    }

    /**
     * A tap hides the button and hands the scroll to scrollToTopBehavior. A positive backToTopGap
     * in dp is converted to pixels and added to the base margin, so a gap of 10 on a screen with
     * density 3 adds 30 px.
     */
    private fun setupBackToTopButton() {
        backToTopButtonOnClickListener = View.OnClickListener {
            backToTopButton.hide()
            scrollToTopBehavior.scrollToTop()
        }
        backToTopButton.setOnClickListener(backToTopButtonOnClickListener)

        // Apply the gap if given
        if (conditionData.uiSpec.backToTopGap > 0) {
            val baseGap = resources.getDimension(R.dimen
                    .ymnc_common_margin).toInt()
            val addedGap = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    conditionData.uiSpec.backToTopGap.toFloat(),
                    resources.displayMetrics
            ).toInt()
            val layoutParams = backToTopButton.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.bottomMargin = baseGap + addedGap
            backToTopButton.layoutParams = layoutParams
        }
    }

    /**
     * Inflates the filter bar from its stub and wires this fragment as both its open listener and
     * its confirm listener. The bar starts invisible until enableStickyFilterBar sets its
     * visibility.
     */
    private fun setupFilterBar() {
        view?.let {
            if (it is ViewGroup) {
                val filterBarContainer = it.findViewById<ViewStub>(R.id.ymnc_filter_bar_view_stub)
                filterBarContainer.setLayoutResource(R.layout.ymnc_view_stub_filter_bar)
                val bar = filterBarContainer.inflate() as FilterBar

                bar.setPromoButtonDelegate(promoButtonDelegate)
                bar.setTracker(tracker)
                bar.setFragmentManager(WeakReference(childFragmentManager))
                bar.setOnFilterOpenListener(this)
                bar.setOnFilterConfirmListener(this)
                bar.visibility = INVISIBLE
                filterBar = bar
            }
        }
    }
    /*
    List Click Listeners
     */
    private val onItemClicked = OnItemClickedListener()
    /**
     * One instance of each listener serves every row of its type. eventHub in
     * setupRecyclerViewAndAdapter maps view holder classes to them.
     */
    private val onItemLongClicked = OnItemLongClickedListener()
    private val onCpButtonClicked = OnCpButtonClickedListener()
    private val onCpProductsScrolled = OnCpProductsScrolledListener()
    private val onQuestionnaireClicked = OnQuestionnaireClickedListener()
    private val onEventBannerClicked = OnEventBannerClickedListener()
    private val onBackToGlobalClicked = OnBackToGlobalClickedListener()
    private val onIntentDdClicked = OnIntentDdClickedListener()
    private val onCampaignDdClicked = OnCampaignDdClickedListener()
    private val onPromotionDdClicked = OnPromotionDdClickedListener()
    private val onEventDdClicked = OnEventDdClickedListener()
    private val onMerchantDdClicked = OnMerchantDdClickedListener()
    private val onMerchantDdClickedV2 = OnMerchantDdClickedV2Listener()
    private val onRelatedStoreDdClicked = OnRelatedStoreDdClickedListener()
    private val onSmartCollectionDdClicked = OnSmartCollectionDdClickedListener()
    private val onKeywordDdItemClicked = OnKeywordDdItemClickedListener()
    private val onKeywordDdImageSearchEntranceClicked = OnKeywordDdImageSearchEntranceClickedListener()
    private val onAttributeDdItemClicked = OnAttributeDdItemClickedListener()
    private val onAttributeDdImageSearchEntranceClicked = OnAttributeDdImageSearchEntranceClickedListener()
    private val onProductImageScrolled = OnProductImageScrolledListener()
    private val onCategoryButtonClicked = OnCategoryButtonClickedListener()

    /**
     * On first creation it builds the adapter, applies the default filters and starts the first
     * load. When the view is recreated while the fragment is kept, the adapter and its data
     * remain, and the page is rebuilt from stored state without a request.
     */
    private fun setupRecyclerViewAndAdapter() {
        if (!::adapter.isInitialized) {
            emptyView.visibility = View.GONE

            adapter = ProductListAdapter(property, theme, dataSource, tracker)
            setupDefaultFilter()
            searchExtListener?.onDataReload(conditionData, EVENT_FIRST_DISPLAY)
            handleRefresh(false)
        } else {
            // Order matters. -1 marks a failed load. Cross-property backfill is checked before the
            // zero case because a backfill page has a total of 0 yet shows content. A total of 0
            // otherwise means no results.
            when {
                adapter.getTotalCount() == -1 -> displayEmptyViewForError(errorStatusCode)
                cpBackfillProductData.isNotEmpty() -> handleDataFromBack()
                adapter.getTotalCount() == 0 -> displayEmptyViewForNoContent()
                else -> handleDataFromBack()
            }

            requireActivity().invalidateOptionsMenu()
            updateFilterBar()
            enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar())
        }

        // Set Adapter listeners
        adapter.setCustomIntentDdPresenter(customIntentDdPresenter)
        // Listeners are set on every setup, so a recreated view hands the kept adapter this
        // fragment's current listeners.
        adapter.setSearchExtListener(searchExtListener)
        adapter.setSearchItemDecorator(searchItemDecorator)
        adapter.setOnCategoryButtonClickListener(onCategoryButtonClicked)
        adapter.setOnCategoryBarSwipeListener(buildCategoryBarSwipeListener())
        adapter.setMoreButtonClickListener(this)
        adapter.setOnFilterConfirmListener(this)
        adapter.setOnImageScrollListener(onProductImageScrolled)
        adapter.setOnEmptyViewReportButtonClickListener(onEmptyViewReportButtonClicked)
        adapter.setOnCpProductsScrollListener(onCpProductsScrolled)
        // childOf routes clicks from views nested inside the given container holder. The grid and
        // list image-search entrances share one listener, and so do the four smart collection
        // sizes.
        adapter.eventHub {
            setOnClickListener(childOf(this, MNCItemViewHolder::class.java), onItemClicked)
            setOnClickListener(MNCProductImageViewHolder::class.java, onItemClicked)
            setOnLongClickListener(childOf(this, MNCItemViewHolder::class.java), onItemLongClicked)
            setOnLongClickListener(MNCProductImageViewHolder::class.java, onItemLongClicked)
            setOnClickListener(EventBannerViewHolder::class.java, onEventBannerClicked)
            setOnClickListener(SellerBackGlobalViewHolder::class.java, onBackToGlobalClicked)
            setOnClickListener(childOf(this, MNCIntentDdViewHolder::class.java), onIntentDdClicked)
            setOnClickListener(KeywordDdItemViewHolder::class.java, onKeywordDdItemClicked)
            setOnClickListener(AttributeDdItemViewHolder::class.java, onAttributeDdItemClicked)
            setOnClickListener(MerchantDdViewHolder::class.java, onMerchantDdClicked)
            setOnClickListener(MerchantDdViewHolderV2::class.java, onMerchantDdClickedV2)
            setOnClickListener(PromotionDdViewHolder::class.java, onPromotionDdClicked)
            setOnClickListener(CampaignDdViewHolder::class.java, onCampaignDdClicked)
            setOnClickListener(EventDdViewHolder::class.java, onEventDdClicked)
            setOnClickListener(RelatedStoreDdViewHolder::class.java, onRelatedStoreDdClicked)
            setOnClickListener(SmartCollectionDd1xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(SmartCollectionDd2xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(SmartCollectionDd3xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(SmartCollectionDd4xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(CpProductsViewHolder::class.java, onCpButtonClicked)
            setOnClickListener(CpSeeMoreViewHolder::class.java, onCpButtonClicked)
            setOnClickListener(QuestionnaireViewHolder::class.java, onQuestionnaireClicked)
            setOnClickListener(AttributeDdImageSearchEntranceGridViewHolder::class.java, onAttributeDdImageSearchEntranceClicked)
            setOnClickListener(AttributeDdImageSearchEntranceListViewHolder::class.java, onAttributeDdImageSearchEntranceClicked)
            setOnClickListener(KeywordDdImageSearchEntranceGridViewHolder::class.java, onKeywordDdImageSearchEntranceClicked)
            setOnClickListener(KeywordDdImageSearchEntranceListViewHolder::class.java, onKeywordDdImageSearchEntranceClicked)
        }

        setLayoutManager()
        // Item change animations are turned off for this list.
        recyclerView.itemAnimator = null
        // The adapter is attached after the layout manager and its listeners are in place.
        recyclerView.adapter = adapter
    }

    /**
     * A pull resets the query type, tells the extension listener, and refreshes without the full
     * loading view. The spinner uses the theme's link color.
     */
    private fun setupSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
            queryCountTypeForLog = MNCQueryCountType.None
            searchExtListener?.onDataReload(conditionData, EVENT_PULL_TO_REFRESH)
            handleRefresh(true)
        }
        swipeRefreshLayout.setColorSchemeColors(theme.linkColor)
    }

    /**
     * Needs the config switch to be on. A backfill value of 0 or any value other than 1 and -1
     * turns it off; with -1 it needs a keyword, no store scope, no campaign and no filter change
     * except sort. For example, backfill -1 with keyword 'shoes', no store and default filters
     * gives true.
     */
    private fun shouldEnableCrossPropertyBackfill(): Boolean {
        if (!MonocleEnvironment.config.isEnableCrossPropertyBackFill) {
            return false
        }
        // A backfill value of 1 forces it on; -1 lets the search conditions decide
        return conditionData.backfill == 1
                || (conditionData.backfill == -1
                && !TextUtils.isEmpty(conditionData.keyword)
                && !conditionData.isInStoreOrSeller
                && conditionData.campaign == null
                && !conditionData.isFilterChangedExceptSortType)
    }

    /**
     * Unlike the cross-property case, 1 does not force it: any non-zero backfill passes, but the
     * keyword, scope, campaign and filter checks always apply. So backfill 1 on a store search
     * enables cross-property backfill but not merchant backfill.
     */
    private fun shouldEnableMerchantBackfill(): Boolean {
        return MonocleEnvironment.config.appProperty.isShowMerchantBackfill
                && conditionData.backfill != 0
                && !TextUtils.isEmpty(conditionData.keyword)
                && !conditionData.isInStoreOrSeller
                && conditionData.campaign == null
                && !conditionData.isFilterChangedExceptSortType
    }

    /**
     * Shown only when the comparison manager is not empty. Nothing happens when the sheet was
     * never inflated.
     */
    private fun showComparisonBar() {
        if (!MNCProductsComparisonManager.isEmpty()) {
            floatingComparisonBottomSheet?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a new condition with the target category and entry reason and hands it to the host;
     * nothing happens without a listener. A narrow-down from the category bar keeps the old
     * category's cidPath, and both kinds of narrow-down clear the display name on the category
     * extra. The target is added to the category path of both the new and the current category.
     */
    private fun updateCategoryAndShowSRP(
        targetCategory: MNCCategory?,
        toggleReason: MNCSearchConditionData.SrpEntry?
    ) {
        val listener = searchPerformListener ?: return
        val newCondition = conditionData.clone()
        newCondition.srpEntry = toggleReason ?: MNCSearchConditionData.SrpEntry.None
        newCondition.category = targetCategory
        val oldCategory = conditionData.category
        val newCategory = newCondition.category
        val isNarrowDown = toggleReason == MNCSearchConditionData.SrpEntry.CategoryNarrowDown
        if (isNarrowDown &&
            oldCategory != null &&
            newCategory != null
        ) {
            newCategory.cidPath = oldCategory.cidPath
        }
        val isNarrowDownFromDialog =
            toggleReason == MNCSearchConditionData.SrpEntry.CategoryNarrowDownFromDialog
        if (isNarrowDown ||
            isNarrowDownFromDialog
        ) {
            newCondition.categoryExtra?.displayName = null
        }
        if (targetCategory != null) {
            newCategory?.addCategoryPath(targetCategory)
            oldCategory?.addCategoryPath(targetCategory)
        }
        listener.showSearchPage(newCondition)
    }

    /**
     * Applies default filters first, so an empty filter set is replaced before the bar reads the
     * condition. The feature cue is set up again with the same condition.
     */
    private fun updateFilterBar() {
        setupDefaultFilter()

        filterBar.setData(
            conditionData = conditionData,
            searchResult = searchResult,
            defaultFilterSet = MNCUiFilterSet.createDefaultFilterSet(conditionData),
            extraFilters = extraFilters,
            trackingParams = getTrackingParams()
        )

        featureCueBehavior.setup(
            filterBar = filterBar,
            emptyView = emptyView,
            conditionData = conditionData,
            theme = theme
        )
    }

    /**
     * 0 means the theme gives no color. The drawable is mutated first so the tint doesn't spread
     * to other users of the same drawable.
     */
    private fun updateMenuColorByStyle() {
        val menuColor = theme.menuIconColorResId
        if (menuColor != 0) {
            browseModeMenuItem?.icon?.mutate()?.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Nothing happens when the compare sheet was not inflated.
     */
    fun addProductToCompare(product: MNCProduct) {
        floatingComparisonBottomSheet?.appendData(product)
    }

    /**
     * The swipe layout and the empty view get a top margin equal to the bar height, so content
     * starts below the bar. Disabling removes both the bar and the margin.
     */
    fun enableStickyFilterBar(enable: Boolean) {
        val filterBarHeight = if (enable) {
            filterBar.visibility = View.VISIBLE
            resources.getDimensionPixelSize(R.dimen.ymnc_filterbar_height_v2)
        } else {
            filterBar.visibility = View.GONE
            0
        }

        (swipeRefreshLayout.layoutParams as CoordinatorLayout.LayoutParams).setMargins(
            0,
            filterBarHeight,
            0,
            0
        )
        (emptyView.layoutParams as CoordinatorLayout.LayoutParams).setMargins(
            0,
            filterBarHeight,
            0,
            0
        )
        filterBar.setShowDisplaySwitcher(conditionData.uiSpec.isShowDisplaySwitcher())
    }

    fun getDisplayMode(): MNCDisplayMode {
        return adapter.displayMode
    }

    /**
     * Works before onCreate by reading the arguments, and throws when neither the field nor the
     * argument exists.
     */
    fun getSearchCondition(): MNCSearchConditionData {
        if (::conditionData.isInitialized) {
            return conditionData
        }
        return arguments?.getParcelable("arg_search_conditions")
            ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * A campaign comes first: its keyword, or the campaign header when the keyword is empty. Then
     * comes the category or cluster name, then the seller name, and otherwise an empty string.
     */
    fun getTitle(): String? {
        val searchCondition = getSearchCondition()
        return if (searchCondition.campaign != null) {
            val keyword = searchCondition.keyword
            if (keyword.isNullOrEmpty()) {
                string(R.string.ymnc_campaign_srp_header)
            } else {
                keyword
            }
        } else if (searchCondition.isInCategoryOrCluster) {
            searchCondition.categoryOrClusterName
        } else if (searchCondition.isInStoreOrSeller) {
            searchCondition.sellerName
        } else {
            ""
        }
    }

    /**
     * Safe to call before onCreate; it then builds fresh params from the search condition without
     * storing them.
     */
    fun getTrackingParams(): MNCTrackingParams {
        if (::trackingParams.isInitialized) {
            return trackingParams
        }
        return createTrackingParams(getSearchCondition())
    }

    internal val isFromBackStack: Boolean get() = fromBackStack

    /**
     * Prefetches smart collection data only when the UI spec shows smart collections.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (conditionData.uiSpec.isShowSmartCollection()) {
            MNCSmartCollectionDataManager.prefetch()
        }
    }

    /**
     * Pairs with onDetach. Both get the manager from a context, and
     * LocalBroadcastManager.getInstance works from the application context, so both calls use the
     * same manager.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            scrollToTopBehavior,
            IntentFilter("action_request_scroll_to_top")
        )
    }

    fun onBackPressed(): Boolean = BackEventDispatcher.onBackPressed()

    /**
     * Reads the condition from the arguments when there are any; otherwise conditionData must
     * already be set, as Builder does, or the lateinit access throws. A data source or tracker
     * injected before this point turns off i13n logging and telemetry, and an injected data source
     * also sets backfill to 0 so that no backfill runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fromBackStack = false

        // Mandatory fragment conditions
        arguments?.let {
            conditionData = it.getParcelable("arg_search_conditions") ?: error("searchConditionData is missing")
            trackingParams = createTrackingParams(conditionData)
        }
        if (!::trackingParams.isInitialized) {
            trackingParams = createTrackingParams(conditionData)
        }

        property = MonocleEnvironment.config.appProperty
        theme = MNCThemeBuilder().build(requireContext(), property)
        if (!::dataSource.isInitialized) {
            val loader = customCategoryOrderLoader
            // The custom category order applies only to store or seller searches, and only when a
            // loader was set.
            if (loader != null && conditionData.isInStoreOrSeller) {
                dataSource = MNCCustomCategoryOrderSrpDataSource(property, loader)
            } else {
                dataSource = MNCDefaultSrpDataSource()
            }
        } else {
            conditionData.uiSpec.shouldLogI13n = false
            enableTelemetry = false
            conditionData.backfill = 0
        }

        if (!::tracker.isInitialized) {
            tracker = MNCSrpDefaultTracker(this)
        } else {
            conditionData.uiSpec.shouldLogI13n = false
            enableTelemetry = false
        }
        property.conditionDecorator.decorateUiSpec(conditionData)

        // Narrow-down entries and duplicate-group pages keep the type None for query count
        // logging.
        if (conditionData.srpEntry != MNCSearchConditionData.SrpEntry.CategoryNarrowDown &&
            conditionData.srpEntry != MNCSearchConditionData.SrpEntry.CategoryNarrowDownFromDialog &&
            conditionData.nddGroupId.isNullOrEmpty()
        ) {
            queryCountTypeForLog = getTrackingParams().queryCountType ?: MNCQueryCountType.None
        }

        // Auction gets a default delegate when none was set; other properties keep null.
        if (promoButtonDelegate == null) {
            when (property) {
                MNCAppProperty.Auction -> {
                    promoButtonDelegate = PromoButtonImpl.MetroExpress(this, theme)
                }
                else -> Unit
            }
        }
    }
    /**
     * Forwards the similar-products sheet's actions to the host listener.
     */
    private val onSimilarProductsEvent = object : MNCSimilarProductsFragment.IMNCSearchPerformListener {
        override fun showImageSearchPage(conditionData: MNCSimilarProductsConditionData) {
            // 使用当前搜索页的条件打开图片搜索页
            searchPerformListener?.showImageSearchPage(this@MNCSearchFragment.conditionData)
        }

        override fun showProductItemPage(product: MNCProduct) {
            searchPerformListener?.showProductItemPage(product)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ymnc_fragment_search, container, false)
    }

    /**
     * Lets featureCueBehavior follow the fragment's transition. When no animation is defined there
     * is none, and so no listener is added.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val animation = super.onCreateAnimation(transit, enter, nextAnim)
        animation?.setAnimationListener(featureCueBehavior.onFragmentAnimationListener)
        return animation
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val animator = super.onCreateAnimator(transit, enter, nextAnim)
        animator?.addListener(featureCueBehavior.onFragmentAnimatorListener)
        return animator
    }

    /**
     * A restored instance resets the query type. Views are looked up first, and then setup order
     * matters: the loading view and filter bar must exist before setupRecyclerViewAndAdapter may
     * start a refresh or update the bar, and floating pagination needs the layout manager that
     * setup creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            queryCountTypeForLog = MNCQueryCountType.None
        }
        dialogBox = MNCDialogBox(requireContext())
        recyclerView = view.findViewById(R.id.ymnc_srp_list)
        emptyView = view.findViewById(R.id.ymnc_srp_emptyview)
        swipeRefreshLayout = view.findViewById(R.id.ymnc_srp_swiperefresh)
        floatPaginationView = view.findViewById(R.id.ymnc_floating_pagination)
        backToTopButton = view.findViewById(R.id.ymnc_srp_back_top_top_button)
        overlayLoadingView = view.findViewById(R.id.ymnc_srp_overlay_loading_view)
        setupLoadingView()
        setupFilterBar()
        setupRecyclerViewAndAdapter()
        setupBackToTopButton()
        setupSwipeRefreshLayout()
        setupCompareBanner()
        setupFloatingPagination()
    }

    override fun onDetach() {
        LocalBroadcastManager.getInstance(ContextRegistry.getApplicationContext()).unregisterReceiver(scrollToTopBehavior)
        super.onDetach()
    }

    /**
     * Marks the page as left and allows another screen view log when it is shown again.
     */
    override fun onStop() {
       fromBackStack = true
       screenViewLogged = false
       super.onStop()
    }

    /**
     * On return, when there is no cross-property backfill and the empty view isn't shown, the
     * screen view is logged only if the empty view is GONE and the similar-products sheet is not
     * open. Otherwise an empty-view log is sent and the type becomes NoResult. The compare bar is
     * shown on every resume if products are queued.
     */
    override fun onResume() {
        super.onResume()
        if (fromBackStack) {
            val isSimilarDialogShown = similarProductListDialog?.isVisible ?: false
            if (cpBackfillProductData.isEmpty() && emptyView.visibility != View.VISIBLE) {
                if (emptyView.visibility == View.GONE && !isSimilarDialogShown) {
                    logScreenView(null)
                }
            } else {
                tracker.logEmptyView(conditionData)
                queryCountTypeForLog = MNCQueryCountType.NoResult
            }
        }
        showComparisonBar()
    }

    /**
     * Drops host-supplied listeners and the loader, and clears the backfill data.
     */
    override fun onDestroy() {
        searchPerformListener = null
        searchExtListener = null
        backToTopButtonOnClickListener = null
        searchItemDecorator = null
        customCategoryOrderLoader = null
        cpBackfillProductData.clear()
        super.onDestroy()
    }

    /**
     * Dismisses popups, stops requests, and detaches the adapter and all scroll listeners. The
     * adapter object stays in its field and the next onViewCreated reuses it.
     */
    override fun onDestroyView() {
        if (dialogBox.isShowing) {
            dialogBox.dismiss()
        }
        similarProductListDialog?.let {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
            }
        }
        cancelAllTask()
        adapter.destroy()
        recyclerView.clearOnScrollListeners()
        recyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * The compare button is enabled only when both the theme for the current mode and the UI spec
     * allow it. Nothing is shown once either fragment manager has saved its state, since a show
     * then would throw.
     */
    fun openProductFeature(product: MNCProduct) {
        if (childFragmentManager.isStateSaved) return
        val isGridView = getDisplayMode() == MNCDisplayMode.Grid
        val showCompareAction = if (isGridView) {
            theme.gridItemTheme.showCompareAction
        } else {
            theme.listItemTheme.showCompareAction
        }
        val showCompareActionBySpec = conditionData.uiSpec.showCompareAction
        val mncProductFeatureFragment =
            MNCProductFeatureFragment.Builder().setProduct(product)
                .setEnableCompareButton(showCompareAction && showCompareActionBySpec).build()
        if (!requireFragmentManager().isStateSaved) {
            mncProductFeatureFragment.show(requireFragmentManager(), "MNCProductFeatureFragment")
        }
    }

    /**
     * The display mode button toggles the mode. Other filters are only logged by title, and an
     * empty title is ignored.
     */
    override fun onFilterClicked(view: View, filterTitle: String) {
        if (view.id == R.id.ymnc_filter_bar_display_mode) {
            toggleDisplayMode()
        } else if (!TextUtils.isEmpty(filterTitle)) {
            tracker.logFilterClicked(conditionData, filterTitle)
        }
    }

    /**
     * Copies the chosen filters into the live condition, redraws the bar, reloads from page one
     * and notifies the host. Only attribute, filter and cluster confirms are logged here; event
     * confirms from the banner are logged by that listener.
     */
    override fun onFiltersConfirmed(filterType: MNCFilterType, filterSet: MNCUiFilterSet) {
        conditionData.filterSet.copyFrom(filterSet)

        filterBar.setData(
            conditionData = conditionData,
            searchResult = searchResult,
            defaultFilterSet = MNCUiFilterSet.createDefaultFilterSet(conditionData),
            extraFilters = extraFilters,
            trackingParams = trackingParams,
        )

        searchExtListener?.onDataReload(conditionData, "filter_changed")

        handleRefresh(byUserSwipe = false)

        searchPerformListener?.notifySearchConditionChanged(conditionData)

        queryCountTypeForLog = MNCQueryCountType.None
        when (filterType) {
            MNCFilterType.Attribute,
            MNCFilterType.Filter,
            MNCFilterType.Cluster -> tracker.logFiltersConfirmed(conditionData, filterType, filterSet)
            else -> {}
        }
    }

    /**
     * Caches the browse mode item so that later mode and visibility changes can update it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.ymnc_menu_srp_browse_mode)?.also {
            setMenuIconByDisplayMode(it, adapter.displayMode == MNCDisplayMode.List)

            if (!conditionData.uiSpec.isShowDisplaySwitcher()) {
                it.isVisible = false
            }
        }
        browseModeMenuItem = item
    }

    /**
     * Only the browse mode item is handled here; everything else returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ymnc_menu_srp_browse_mode -> {
                toggleDisplayMode()
                return true
            }
            else -> false
        }
    }

    /**
     * Notify goes to the configured delegate, and with no delegate the product page opens instead.
     * Similar opens the similar-products sheet collapsed.
     */
    override fun onMoreButtonClicked(product: MNCProduct, action: MNCMoreButtonAction) {
        if (action == MNCMoreButtonAction.Notify) {
            MonocleEnvironment.config.moreButtonDelegate?.notifyReplenish(product)
                ?: searchPerformListener?.showProductItemPage(product)
        } else if (action == MNCMoreButtonAction.Similar) {
            openSimilarProductListDialog(product, false)
        }
        tracker.logMoreButtonClicked(conditionData, product, action)
    }

    /**
     * Kept in similarProductListDialog so that onResume and onDestroyView can check whether the
     * sheet is open. Nothing opens once state is saved.
     */
    internal fun openSimilarProductListDialog(product: MNCProduct, defaultExpanded: Boolean) {
        if (childFragmentManager.isStateSaved) return
        val fragment = MNCSimilarProductsFragment.Builder().setProduct(product)
            .setDisplayMode(adapter.displayMode)
            .setDefaultExpanded(defaultExpanded)
            .setEnableSheetBackgroundTopRounded(property.isEnableSheetBackgroundTopRounded)
            .setCustomTrackingParams(trackingParams)
            .build()
        similarProductListDialog = fragment
        fragment.setSearchPerformListener(onSimilarProductsEvent)
        fragment.show(childFragmentManager, MNCSimilarProductsFragment::class.java.simpleName)
    }


    /**
     * Reloads the search result after the search condition has been changed.
     */
    fun refreshForConditionChanged() {
        // Callers change conditionData before calling. Unlike onFiltersConfirmed, the filter bar
        // is not redrawn before the load starts.
        searchExtListener?.onDataReload(
            conditionData,
            "app_update_condition"
        )
        handleRefresh(false)
        searchPerformListener?.notifySearchConditionChanged(conditionData)
    }

    /**
     * Changes this fragment's loads only when called before onCreate, which then turns off logging
     * and backfill for this page.
     */
    fun setDataSource(source: MNCSrpDataSource) {
        dataSource = source
    }

    /**
     * When called before onCreate, the default tracker is not created, and i13n logging and
     * telemetry are turned off.
     */
    fun setTracker(tracker: IMNCSrpTracker) {
        this.tracker = tracker
    }

    /**
     * Callback to set custom EmptyViewPresenter by client side
     */
    fun setEmptyViewPresenter(presenter: IMNCEmptyViewPresenter?) {
        this.customEmptyViewPresenter = presenter
    }

    /**
     * A mode the user chose stays in the UI spec: later calls with fromUser false don't overwrite
     * it, though the adapter still switches. A switch rebuilds the layout manager and restores the
     * first visible position, so with row 30 at the top in grid, the list view opens at row 30.
     */
    fun setDisplayMode(newMode: MNCDisplayMode?, fromUser: Boolean) {
        if (newMode == null) return

        if (fromUser || !conditionData.uiSpec.isDisplayModeSetFromUser()) {
            conditionData.uiSpec.setDisplayMode(newMode, fromUser)
        }

        // No need to change mode if the old value and the new value are equal.
        if (newMode != adapter.displayMode) {
            adapter.displayMode = newMode
            val pos = layoutManager.findFirstVisibleItemPosition()
            setLayoutManager()
            recyclerView.adapter = adapter
            layoutManager.scrollToPosition(pos)
        }

        filterBar.updateDisplayModeButton(newMode == MNCDisplayMode.List)
    }

    /**
     * Callback to set custom IntentDdPresenter by client side
     */
    fun setIntentDdPresenter(presenter: IMNCIntentDdPresenter?) {
        // Applied to the adapter now if it exists; otherwise setupRecyclerViewAndAdapter applies
        // it later.
        this.customIntentDdPresenter = presenter
        if (this::adapter.isInitialized) {
            adapter.setCustomIntentDdPresenter(presenter)
        }
    }

    /**
     * The browse item is visible only when the switcher is enabled, the empty view is not visible,
     * and menuVisible is true.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        browseModeMenuItem?.let {
            val isShow = conditionData.uiSpec.isShowDisplaySwitcher()
                    && emptyView.visibility != View.VISIBLE
            it.isVisible = isShow && menuVisible
        }
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Same pattern as setIntentDdPresenter: applied at once when the adapter exists, otherwise at
     * setup.
     */
    fun setSearchItemDecorator(itemDecorator: IMNCSearchItemDecorator?) {
        searchItemDecorator = itemDecorator
        if (this::adapter.isInitialized) {
            adapter.setSearchItemDecorator(itemDecorator)
        }
    }

    /**
     * Narrow-down chosen in the dialog goes through updateCategoryAndShowSRP. Nothing is shown
     * once state is saved.
     */
    fun showCategoryDialog() {
        val categoryDialog = MNCCategoryDialogFragment.newInstance(
            conditionData, adapter.getSearchResult(), trackingParams
        )
        categoryDialog.setOnCategoryConfirmListener(object :
            MNCCategoryDialogFragment.OnCategoryConfirmListener {
            override fun onCategoryConfirmed(category: MNCCategory?) {
                updateCategoryAndShowSRP(category, MNCSearchConditionData.SrpEntry.CategoryNarrowDownFromDialog)
            }
        })
        if (!childFragmentManager.isStateSaved) {
            categoryDialog.show(
                this@MNCSearchFragment.childFragmentManager,
                MNCCategoryDialogFragment::class.java.simpleName
            )
        }
    }

    /**
     * Opens the filter bar's dialog with no preselected filter.
     */
    fun showFilterDialog() {
        filterBar.showFilterDialog(null, false)
    }

    /**
     * Switches between list and grid display modes
     */
    fun toggleDisplayMode() {
        searchExtListener?.onDataReload(
            conditionData, "display_mode_changed"
        )
        val oldMode = adapter.displayMode
        // isListMode is the new mode: true when leaving grid.
        val isListMode = !(oldMode == MNCDisplayMode.List)
        browseModeMenuItem?.let {
            setMenuIconByDisplayMode(it, isListMode)
        }

        val newMode =
            if (oldMode == MNCDisplayMode.List) MNCDisplayMode.Grid else MNCDisplayMode.List
        setDisplayMode(newMode, true)
        // Stored as the default for later pages whose UI spec sets no mode.
        PreferenceUtils.userDisplayMode = newMode
        tracker.logDisplayModeChanged(conditionData, newMode)
    }

    /**
     * Does nothing while a request runs, and requests only when the total is non-zero and offset
     * is below it, so a total of -1 after an error or 0 stops paging. isLoading is set at once,
     * while the request itself is posted to the RecyclerView's queue, outside the scroll callback.
     * For example, with a page size of 20 and a total of 45, offsets 20 and 40 load, then 60 is at
     * or past 45 and paging stops.
     */
    private fun triggerLoadMore() {
        if (!isLoading) {
            if (adapter.getTotalCount() != 0 && offset < adapter.getTotalCount()) {
                recyclerView.post {
                    if (enableTelemetry) {
                        TelemetryTracker.startDurationEvent("search_query_response")
                    }

                    adapter.setLoadingMoreVisible(true)

                    conditionData.setLimit(MonocleConstants.SRP_PRODUCT_PAGE_SIZE)
                    conditionData.setOffset(offset)

                    conditionData.spaceId = trackingParams.spaceId.toString()

                    currentSearchProductRequest = dataSource.load(conditionData, onLoadMoreFinished)
                }
                tracker.logLoadMore(conditionData, offset)
                isLoading = true
            } else {
                isLoading = false
            }
        }
    }

    /**
     * A failure leaves offset unchanged, so the next trigger retries the same page. Success
     * advances offset by one page even when the page is empty; once offset reaches the total, the
     * global button and bottom space are added just as after the first page.
     */
    private val onLoadMoreFinished = object : IMNCSrpDataLoadedListener {
        override fun onFailure(statusCode: Int, message: String?) {
            isLoading = false
            adapter.setLoadingMoreVisible(false)
        }

        override fun onSuccess(result: MNCSearchResult?) {
            if (enableTelemetry) {
                TelemetryTracker.stopDurationEvent("search_query_response")
            }

            isLoading = false
            adapter.setLoadingMoreVisible(false)
            if (result != null) {
                offset += MonocleConstants.SRP_PRODUCT_PAGE_SIZE
                if (!result.products.isEmpty()) {
                        adapter.appendDataWithNativeAds(result)
                }

                if (offset >= adapter.getTotalCount() && 1 <= adapter.getTotalCount()) {
                    displayGlobalSearchButton()
                    adapter.showBottomSpace()
                }
                relatedKeywords = result.relatedKeywords
            }
        }
    }

    /**
     * Clears the part of the conditions that the empty view's status code names, then reloads.
     */
    private fun onClearFilter() {
        // Logged first, with the status code the user acted on.
        tracker.logEmptyViewAction(conditionData, emptyView.statusCode)

        // 对于每种状态码，我们做一些修改
        when (emptyView.statusCode) {
            // Other codes, such as the general no-content one, change nothing and only reload.
            MonocleConstants.STATUS_NO_CONTENT_GENERAL_FILTERS, MonocleConstants.STATUS_NO_CONTENT_INSTORE_FILTERS -> {
                conditionData.filterSet.clearAll()
                searchPerformListener?.notifySearchConditionChanged(conditionData)
            }
            MonocleConstants.STATUS_NO_CONTENT_INSTORE -> {
                conditionData.seller = null
                searchPerformListener?.notifySearchConditionChanged(conditionData)
            }
            MonocleConstants.STATUS_NO_CONTENT_INCATEGORY, MonocleConstants.STATUS_NO_CONTENT_INSTORE_CATEGORY -> {
                conditionData.category = null
                searchPerformListener?.notifySearchConditionChanged(conditionData)
            }
        }

        // 重新加载数据
        searchExtListener?.onDataReload(conditionData, emptyView.reloadReason)

        // 发出加载数据的请求。
        handleRefresh(false)
    }

    /**
     * Handles taps on product rows and image items. Rows inside a cross-property carousel go to
     * that property's item deep link. Otherwise the product comes from the holder or its first
     * container, and a tap on the like button is only logged. A duplicate item on a page without a
     * duplicate group opens a results page for its group; otherwise the host opens the item page,
     * and its return value sets the tracked target type.
     */
    private inner class OnItemClickedListener : OnViewHolderClickListener {

        /**
         * The product is read from the tapped holder, or from its first container when the holder
         * has none. Products without an app property are ignored.
         */
        private fun handleCrossPropertyItemClick(event: ViewHolderEvent) {
            val product = getConfiguration(event.holder).data as? MNCProduct ?:
                    event.containerHolders.firstOrNull()?.let { getConfiguration(it).data as? MNCProduct } ?:
                    return

            val property = product.property?.appProperty ?: return
            val url = MNCDeepLinkUtils.visitItemDeepLink(requireActivity(), property, product)

            TrackEventPattern.CrossPropertyItemClicked
                    .createEvent(MNCTrackEventNameRule.CrossProperty(property), conditionData)
                    .withSearchKeyword()
                    .withTargetId(product)
                    .withTargetName(product)
                    .withLinkType(url)
                    .send()
        }

        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder

            if (event.containerHolders.lastOrNull() is CpProductsViewHolder) {
                handleCrossPropertyItemClick(event)
                return
            }

            val data = getConfiguration(holder).data as? MNCProduct ?:
                    event.containerHolders.firstOrNull()?.let { getConfiguration(it).data as? MNCProduct } ?:
                    return
            val view = event.view

            // 处理与点击操作相关的内容。
            if (view.id == R.id.ymnc_srp_item_like_button) {
                tracker.logProductLiked(conditionData, data, (view as MNCLikeButton).isLiked)
                return
            } else {
                // 如果有点击菜单，点击商品内容，关闭菜单。
                overflowMenuBehavior?.hideShowingMenu()
            }

            var targetType: String? = null

            // 商品页的详情页展示
            val nddGroupId = conditionData.nddGroupId

            // For example, on a normal page a product whose duplicateGroupId is G opens a page
            // with nddGroupId G. Inside that page the same tap opens the item instead.
            if (nddGroupId.isNullOrEmpty() && data.isDuplicateItem) {
                val newData = conditionData.clone()
                newData.nddGroupId = data.duplicateGroupId

                searchPerformListener?.showSearchPage(newData)
            } else {
                val destPageType = searchPerformListener?.showProductItemPage(data)
                targetType = MNCTrackEventUtils.getI13nTargetType(destPageType, data.property?.value ?: MonocleEnvironment.config.appProperty.name)
            }

            // 对外面消息支持
            searchExtListener?.onItemClicked(view, data, holder.adapterPosition)

            // Logs the adapter's product position rather than the raw row position.
            tracker.logItemClicked(conditionData, data, adapter.getProductPosition(holder.adapterPosition), targetType)
        }
    }

    /**
     * Uses the last container holder if there is one, else the tapped holder. Returns true,
     * consuming the long click, only when an overflow menu was shown; rows inside a cross-property
     * carousel never consume it.
     */
    private inner class OnItemLongClickedListener : OnViewHolderLongClickListener {
        override fun onLongClicked(event: ViewHolderEvent): Boolean {
            val holder = (event.containerHolders.lastOrNull() ?: event.holder)

            if (holder is CpProductsViewHolder) {
                return false
            }

            if (holder is MNCItemViewHolder) { // 对于长按需要有 OverflowImageView
                val button = holder.overflowButton

                if (button?.visibility == View.VISIBLE) {
                    val product = getConfiguration(holder).data as? MNCProduct
                    if (product != null) {
                        // 设置 overflow 项目的位置。
                        overflowMenuBehavior?.showMenuAt(holder.adapterPosition, product)

                        tracker.logItemLongClicked(conditionData, product, adapter.getProductPosition(holder.adapterPosition))
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Only the see-all and see-more buttons act: they open the other property's results page for
     * the current keyword and log the link.
     */
    private inner class OnCpButtonClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            when (event.view.id) {
                R.id.ymnc_srp_cpb_seeall,
                R.id.ymnc_srp_cpb_see_more -> {
                    val product = getConfiguration(event.holder).data as? MNCProduct ?: return
                    val property = product.property?.appProperty ?: return
                    val url = MNCDeepLinkUtils.visitSRPDeepLink(requireActivity(), property, conditionData.keyword ?: "")

                    TrackEventPattern.CrossPropertyMoreButtonClicked
                            .createEvent(MNCTrackEventNameRule.CrossProperty(property), conditionData)
                            .withSearchKeyword()
                            .withLinkName(string(R.string.ymnc_cross_property_backfill_all))
                            .withLinkType(url)
                            .send()
                }
            }
        }
    }

    /**
     * Logs one cross-property swipe each time a carousel fling starts settling. Other adapters are
     * ignored.
     */
    private inner class OnCpProductsScrolledListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                val adapter = recyclerView.adapter as? CpProductAdapter ?: return
                val property = adapter.productProperty?.appProperty ?: return

                TrackEventPattern.CrossPropertySwiped
                        .createEvent(MNCTrackEventNameRule.CrossProperty(property), conditionData)
                        .withSearchKeyword()
                        .send()
            }
        }
    }

    /**
     * The close button removes the questionnaire row and marks it as displayed. A tap elsewhere
     * opens the questionnaire URL from the current config.
     */
    private inner class OnQuestionnaireClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // close button
            if (event.view.id == R.id.ymnc_questionnaire_close) {
                // Removed from the adapter's list and the removal notified; -1 means the row is
                // already gone.
                val index = adapter.indexOfFirst { it is MNCProduct && it.id == "questionnaire" }

                if (index >= 0) {
                    adapter.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }

                // Records this config as displayed, and logs the close with position 0.
                MNCConfigManager.getQuestionnaireConfig()?.let {
                    PreferenceUtils.setIsQuestionnaireDisplayed(it, true)
                    tracker.logSurveyDdClosed(conditionData, it, 0)
                }
                return
            }

            // product area
            val versionConfig = MNCConfigManager.getQuestionnaireConfig() ?: return
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(versionConfig.url))
            startActivity(intent)

            tracker.logSurveyDdClicked(conditionData, versionConfig, 0)
        }
    }

    /**
     * Toggles the event's custom filter: the filter whose value matches the event's filter value
     * is set to the opposite of the product's current selection. The change then goes through
     * onFiltersConfirmed as an Event confirm. The set updated is the live condition's own filter
     * set.
     */
    private inner class OnEventBannerClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder as? EventBannerViewHolder ?: return
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val mncEvent = product.events.firstOrNull() ?: return
            val newSelectionState = !product.isSelected
            val targetFilter = conditionData.uiSpec.customFilterOptions.firstOrNull {
                it.value == mncEvent.filterValue
            } ?: return

            val newFilterSet = conditionData.filterSet.also {
                it.updateFilter(targetFilter, newSelectionState)
            }

            onFiltersConfirmed(MNCFilterType.Event, newFilterSet)

            TrackEventPattern.EventClicked
                    .createEvent(trackingParams, conditionData)
                    .withScreenName()
                    .withContentName(holder.i13nFilterText)
                    .withContentType(if (product.isSelected) "check" else "uncheck")
                    .send()
        }
    }

    /**
     * Changes the live condition directly, dropping the category or, outside a category, the
     * seller, and opens it as a new page.
     */
    private inner class OnBackToGlobalClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            if (conditionData.isInCategoryOrCluster) {
                conditionData.category = null
            } else {
                conditionData.seller = null
            }

            searchPerformListener?.showSearchPage(conditionData)
            tracker.logBackGlobalClicked(conditionData)
        }
    }

    /**
     * Needs the product's intent native ads. Without a host listener nothing opens and nothing is
     * logged.
     */
    private inner class OnIntentDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val intentNativeAds = product.intentNativeAds ?: return
            searchPerformListener?.let {
                val pageData = Bundle().apply {
                    putInt("other_page_type", MNCOtherPageType.IntentDd.ordinal)
                    putParcelable("other_page_data", intentNativeAds)
                }
                val destPageType = it.showOtherPage(pageData)
                tracker.logIntentDdClicked(conditionData, intentNativeAds, adapter.getProductPosition(holder.adapterPosition),
                        MNCTrackEventUtils.getI13nTargetType(destPageType))
            }
        }
    }

    /**
     * Builds a campaign condition: when a keyword is present the category, cluster and extra scope
     * are dropped, and default filters are applied. The payload Bundle holds that condition and
     * the result's campaign list, keyed by their class simple names.
     */
    private inner class OnCampaignDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val campaign = product.campaigns.first()
            val newConditionData = conditionData.clone().apply {
                this.campaign = campaign
                this.keyword?.let {
                    if (it.isNotEmpty()) {
                        category = null
                        cluster = null
                        categoryExtra = null
                    }
                }
                applyDefaultFilterSet()
            }

            val pageData = Bundle().apply {
                putInt("other_page_type", MNCOtherPageType.CampaignDd.ordinal)
                putParcelable("other_page_data", Bundle().apply {
                    putParcelable(newConditionData.javaClass.simpleName, newConditionData)
                    putParcelableArrayList(campaign.javaClass.simpleName, adapter.getSearchResult()?.campaigns as ArrayList<out Parcelable>)
                })
            }
            searchPerformListener?.showOtherPage(pageData)
            tracker.logCampaignDdClicked(newConditionData, campaign, adapter.getProductPosition(holder.adapterPosition))
        }
    }

    /**
     * Same shape as the campaign handler, but the condition gets no campaign and the payload
     * carries the first promotion.
     */
    private inner class OnPromotionDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val promotion = product.promotions.firstOrNull() ?: return
            val newConditionData = conditionData.clone().apply {
                this.keyword?.let {
                    if (it.isNotEmpty()) {
                        category = null
                        cluster = null
                        categoryExtra = null
                    }
                }
                applyDefaultFilterSet()
            }

            val pageData = Bundle().apply {
                putInt("other_page_type", MNCOtherPageType.PromotionDd.ordinal)
                putParcelable("other_page_data", Bundle().apply {
                    putParcelable(newConditionData.javaClass.simpleName, newConditionData)
                    putParcelable(promotion.javaClass.simpleName, promotion)
                })
            }
            searchPerformListener?.showOtherPage(pageData)
            tracker.logPromotionClicked(newConditionData, promotion, adapter.getProductPosition(holder.adapterPosition),
                    MNCTrackEventUtils.getI13nTargetType())
        }
    }

    /**
     * Same shape as the promotion handler, with the first event as payload.
     */
    private inner class OnEventDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val mncEvent = product.events.firstOrNull() ?: return
            val newConditionData = conditionData.clone().apply {
                this.keyword?.let {
                    if (it.isNotEmpty()) {
                        category = null
                        cluster = null
                        categoryExtra = null
                    }
                }
                applyDefaultFilterSet()
            }

            val pageData = Bundle().apply {
                putInt("other_page_type", MNCOtherPageType.EventDd.ordinal)
                putParcelable("other_page_data", Bundle().apply {
                    putParcelable(newConditionData.javaClass.simpleName, newConditionData)
                    putParcelable(mncEvent.javaClass.simpleName, mncEvent)
                })
            }
            searchPerformListener?.showOtherPage(pageData)
            tracker.logEventDdClicked(newConditionData, mncEvent, adapter.getProductPosition(holder.adapterPosition))
        }
    }

    /**
     * The like button logs the like state. The more button opens a see-more page with a clone of
     * the condition. A tap elsewhere opens the merchant page, saves the merchant to search history
     * and notifies the extension listener.
     */
    private inner class OnMerchantDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder as MerchantDdViewHolder
            val seller = holder.merchant ?: return

            val view = event.view

            when (view.id) {
                R.id.ymnc_merchant_dd_like_button -> {
                    tracker.logMerchantDdLiked(conditionData, seller, view.isSelected)
                }
                R.id.ymnc_merchant_dd_more_button -> {
                    val pageData = Bundle().apply {
                        putInt("other_page_type", MNCOtherPageType.MerchantDdSeeMore.ordinal)
                        putParcelable("other_page_data", conditionData.clone())
                    }
                    searchPerformListener?.showOtherPage(pageData)
                    tracker.logMerchantDdMoreClicked(conditionData, seller)
                }
                else -> {
                    val pageData = Bundle().apply {
                        putInt("other_page_type", MNCOtherPageType.MerchantDd.ordinal)
                        putParcelable("other_page_data", seller)
                    }
                    val destPageType = searchPerformListener?.showOtherPage(pageData)

                    // 保存下该商家的搜索记录，下次搜索的时候可以再找到
                    MNCSearchHistorySuggestionDataManager.addSearchHistory(seller.storeName,
                            MNCSuggestionType.Merchant, MNCSeller::class.java, seller)

                    searchExtListener?.onItemClicked(view, seller, holder.adapterPosition)
                    tracker.logMerchantDdClicked(conditionData, seller, adapter.getProductPosition(holder.adapterPosition),
                            MNCTrackEventUtils.getI13nTargetType(destPageType))
                }
            }
        }
    }

    /**
     * Same handling as OnMerchantDdClickedListener, for the V2 merchant holder.
     */
    private inner class OnMerchantDdClickedV2Listener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder as MerchantDdViewHolderV2
            val seller = holder.merchant ?: return

            val view = event.view

            when (view.id) {
                R.id.ymnc_merchant_dd_like_button -> {
                    tracker.logMerchantDdLiked(conditionData, seller, view.isSelected)
                }
                R.id.ymnc_merchant_dd_more_button -> {
                    val pageData = Bundle().apply {
                        putInt("other_page_type", MNCOtherPageType.MerchantDdSeeMore.ordinal)
                        putParcelable("other_page_data", conditionData.clone())
                    }
                    searchPerformListener?.showOtherPage(pageData)
                    tracker.logMerchantDdMoreClicked(conditionData, seller)
                }
                else -> {
                    val pageData = Bundle().apply {
                        putInt("other_page_type", MNCOtherPageType.MerchantDd.ordinal)
                        putParcelable("other_page_data", seller)
                    }
                    val destPageType = searchPerformListener?.showOtherPage(pageData)

                    // 保存下该商家的搜索记录，下次搜索的时候可以再找到
                    MNCSearchHistorySuggestionDataManager.addSearchHistory(seller.storeName,
                            MNCSuggestionType.Merchant, MNCSeller::class.java, seller)

                    searchExtListener?.onItemClicked(view, seller, holder.adapterPosition)
                    tracker.logMerchantDdClicked(conditionData, seller, adapter.getProductPosition(holder.adapterPosition),
                            MNCTrackEventUtils.getI13nTargetType(destPageType))
                }
            }
        }
    }

    /**
     * Needs the product's extra seller; without one the tap is ignored.
     */
    private inner class OnRelatedStoreDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val data = getConfiguration(holder).data as? MNCProduct ?: return
            val seller = data.extra?.seller ?: return

            // 只会跳转到商家页面上
            val pageData = Bundle().apply {
                putInt("other_page_type", MNCOtherPageType.RelatedStoreDd.ordinal)
                putParcelable("other_page_data", seller)
            }
            searchPerformListener?.showOtherPage(pageData)

            searchExtListener?.onItemClicked(holder.itemView, seller, holder.adapterPosition)

            tracker.logRelatedStoreDdClicked(conditionData, seller, adapter.getProductPosition(holder.adapterPosition))
        }
    }

    /**
     * Which page opens depends on the tapped view id, resolved by createPageData against the
     * current condition.
     */
    private inner class OnSmartCollectionDdClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val data = getConfiguration(holder).data as? MNCProduct ?: return
            val smartCollection = data.smartCollection ?: return

            val pageData = smartCollection.createPageData(event.view.id, conditionData)

            searchPerformListener?.let {
                val bundle = Bundle()
                bundle.putInt("other_page_type", MNCOtherPageType.SmartCollectionDd.ordinal)
                bundle.putParcelable("other_page_data", pageData)
                it.showOtherPage(bundle)
            }

            tracker.logSmartCollectionDdClicked(conditionData, smartCollection, adapter.getProductPosition(holder.adapterPosition))
        }
    }

    /**
     * Opens a new results page for the tapped keyword with the rest of the condition unchanged.
     * The count comes from the first container holder, which must be a KeywordDdViewHolder.
     */
    private inner class OnKeywordDdItemClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val keyword = getConfiguration(holder).data as? String ?: return

            // 构建新的 SearchConditionData，然后将它传递到下一个用户看到的界面
            val newSearchConditionData = conditionData.clone()
            newSearchConditionData.keyword = keyword

            // 跳转到下一个 SRP。
            searchPerformListener?.showSearchPage(newSearchConditionData)

            tracker.logKeywordDdClicked(newSearchConditionData, keyword, holder.adapterPosition, event.containerHolders.first().let { (it as KeywordDdViewHolder).getKeywordCount() })
        }
    }

    /**
     * Opens image search with the current condition. The count comes from the enclosing keyword
     * holder.
     */
    private inner class OnKeywordDdImageSearchEntranceClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // 跳转到 Image Search Page
            searchPerformListener?.showImageSearchPage(conditionData)

            tracker.logKeywordDdImageSearchEntranceClicked(conditionData, event.holder.adapterPosition, event.containerHolders.first().let { (it as KeywordDdViewHolder).getKeywordCount() })
        }
    }

    /**
     * Opens a new page on a clone with the tapped attribute filter selected. The count comes from
     * the enclosing attribute holder.
     */
    private inner class OnAttributeDdItemClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val filter = getConfiguration(holder).data as? MNCUiFilter ?: return

            // 构建新的 SearchConditionData，然后将它传递到下一个用户看到的界面
            val newSearchConditionData = conditionData.clone().apply {
                this.filterSet.updateFilter(filter, true)
            }

            // 跳转到下一个 SRP。
            searchPerformListener?.showSearchPage(newSearchConditionData)

            tracker.logAttributeDdClicked(newSearchConditionData, filter, holder.adapterPosition, event.containerHolders.first().let { (it as AttributeDdViewHolder).getAttributeCount() })
        }
    }

    /**
     * Same as the keyword image-search entrance, counted from the attribute holder.
     */
    private inner class OnAttributeDdImageSearchEntranceClickedListener : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // 跳转到 Image Search Page
            searchPerformListener?.showImageSearchPage(conditionData)

            tracker.logAttributeDdImageSearchEntranceClicked(conditionData, event.holder.adapterPosition, event.containerHolders.first().let { (it as AttributeDdViewHolder).getAttributeCount() })
        }
    }

    /**
     * Logs once each time a product image carousel comes to rest.
     */
    private inner class OnProductImageScrolledListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val adapter = recyclerView.adapter as? MNCProductImageAdapter ?: return
            val product = adapter.product ?: return
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                tracker.logProductImageSwipeIdle(conditionData, product)
            }
        }
    }

    /**
     * A null category opens the category dialog; otherwise the page narrows to that category. Both
     * cases are logged.
     */
    private inner class OnCategoryButtonClickedListener : CategorySelectBar.OnCategoryButtonClickListener {
        override fun onCategoryButtonClicked(category: MNCCategory?) {

            if (category != null) {
                updateCategoryAndShowSRP(category, MNCSearchConditionData.SrpEntry.CategoryNarrowDown)
            } else {
                showCategoryDialog()
            }

            tracker.logCategoryClicked(conditionData, category)
        }
    }

    companion object {
        private const val EVENT_FIRST_DISPLAY = "first_display"
        private const val EVENT_PULL_TO_REFRESH = "pull_to_refresh"

        /**
         * The options menu is enabled so that onPrepareOptionsMenu runs for the browse mode item.
         */
        @JvmStatic
        fun newInstance(
            conditionData: MNCSearchConditionData
        ): MNCSearchFragment {
            val args = Bundle()
            args.putParcelable("arg_search_conditions", conditionData)
            val fragment = MNCSearchFragment()
            fragment.arguments = args
            fragment.setHasOptionsMenu(true)
            return fragment
        }

        /**
         * Sets fields directly instead of arguments, so the fragment has no condition Bundle.
         * setSearchResult and setSearchConditionData must both be called, or build throws on the
         * unset lateinit fields.
         */
        class Builder {
            private lateinit var mSearchResult: MNCSearchResult
            private lateinit var mSearchConditionData: MNCSearchConditionData
            private var mShowCluster: Boolean = true
            private var mEnableBackToTopButton: Boolean = true
            private var mSearchPerformListener: IMNCSearchPerformListener? = null
            private var mSearchExtListener: IMNCSearchExtListener? = null
            private var mSearchItemDecorator: IMNCSearchItemDecorator? = null
            private var mCustomTrackingParams: MNCTrackingParams? = null
            private var mExtraFilters: List<MNCSndFilter>? = null

            fun setSearchResult(searchResult: MNCSearchResult): Builder {
                mSearchResult = searchResult
                return this
            }

            fun setSearchConditionData(searchConditionData: MNCSearchConditionData): Builder {
                mSearchConditionData = searchConditionData
                return this
            }

            fun setShowCluster(showCluster: Boolean): Builder {
                mShowCluster = showCluster
                return this
            }

            fun setEnableBackToTopButton(enableBackToTopButton: Boolean): Builder {
                mEnableBackToTopButton = enableBackToTopButton
                return this
            }

            fun setSearchPerformListener(searchPerformListener: IMNCSearchPerformListener): Builder {
                mSearchPerformListener = searchPerformListener
                return this
            }

            fun setSearchExtListener(searchExtListener: IMNCSearchExtListener): Builder {
                mSearchExtListener = searchExtListener
                return this
            }

            fun setSearchItemDecorator(searchItemDecorator: IMNCSearchItemDecorator): Builder {
                mSearchItemDecorator = searchItemDecorator
                return this
            }

            fun setCustomTrackingParams(trackingParams: MNCTrackingParams): Builder {
                mCustomTrackingParams = trackingParams
                return this
            }

            fun setExtraFilters(extraFilters: List<MNCSndFilter>): Builder {
                mExtraFilters = extraFilters
                return this
            }

            fun build(): MNCSearchFragment {
                val mncSearchFragment = MNCSearchFragment()
                mncSearchFragment.searchResult = mSearchResult
                mncSearchFragment.conditionData = mSearchConditionData
                // This clears the cluster on the condition data object that was passed in, so
                // the caller's instance loses its cluster too.
                if (!mShowCluster) {
                    mncSearchFragment.conditionData.cluster = null
                }
                mncSearchFragment.searchPerformListener = mSearchPerformListener
                mncSearchFragment.searchItemDecorator = mSearchItemDecorator
                mncSearchFragment.searchExtListener = mSearchExtListener
                mncSearchFragment.backToTopButtonOnClickListener = if (mEnableBackToTopButton) { View.OnClickListener{ mncSearchFragment.recyclerView.smoothScrollToPosition(0) } } else { null }
                // A custom value set here is kept, because onCreate replaces trackingParams only
                // when there are arguments or when none is set.
                mCustomTrackingParams?.let { mncSearchFragment.trackingParams = it }
                mncSearchFragment.extraFilters = mExtraFilters
                return mncSearchFragment
            }
        }
    }
}
