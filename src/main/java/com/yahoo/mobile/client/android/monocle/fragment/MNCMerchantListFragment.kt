/*
 * Displays a paged, pull-to-refresh list of merchants that match a search condition passed in as
 * arguments, with an optional sort popup and screen-view tracking. onCreate copies the condition
 * and sets a page size of ten, offset zero and a merchant search target. onCreateView then either
 * starts the first request or restores the empty, error or list state from the kept adapter.
 * handleRefresh fetches page one into onFirstPageLoaded, and a scroll trigger fetches later pages
 * into onLoadMoreCompleted; isLoading acts as a one-request lock and currentTaskId holds the
 * request to cancel. adapter.totalCount doubles as state: -1 for error, 0 for loading or no
 * result, positive for data.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.PreloadTrigger
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.MerchantListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantCountViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantItemViewHolder
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchHistorySuggestionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.listener.WeakResponseListener
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetStatus
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCLikeButton
import com.yahoo.mobile.client.android.monocle.view.MNCSortPopupWindow
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCEmptyViewPresenters
import java.util.UUID

/**
 * Must be created through newInstance or given a condition_data argument, since onCreate throws
 * IllegalStateException when that argument is missing.
 */
public class MNCMerchantListFragment : Fragment() {

    public companion object {
        /**
         * Number of merchants asked for per request and the step by which the offset moves after
         * each successful page, so the offset is 10 after page one and 20 after the next load.
         */
        private const val PAGE_SIZE = 10

        @JvmStatic
        public fun newInstance(conditionData: MNCSearchConditionData): MNCMerchantListFragment {
            val args = Bundle()
            args.putParcelable("condition_data", conditionData)
            val fragment = MNCMerchantListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var property: MNCAppProperty
    private lateinit var theme: MNCTheme
    /**
     * Guards logScreenView so only one screen view is sent until handleRefresh or onStop clears
     * it.
     */
    private var screenViewLogged = false
    /**
     * Set by the first onStop, so onResume logs a screen view only when the fragment comes back;
     * the first display is logged once data arrives.
     */
    private var isFromBackStack = false
    private lateinit var conditionData: MNCSearchConditionData
    private lateinit var trackingParams: MNCTrackingParams

    /**
     * Last first-page failure code, kept so onCreateView can rebuild the error view after the view
     * is recreated.
     */
    private var errorStatusCode = 0
    private var errorMsg: String? = null
    /**
     * Lock held while a first-page or load-more request is running; the scroll trigger starts no
     * new page while it is set.
     */
    private var isLoading = false
    /**
     * Id returned by MonocleApiClient for the latest request, used to cancel it on refresh or when
     * the view is destroyed.
     */
    private var currentTaskId: UUID? = null
    private var searchPerformListener: IMNCSearchPerformListener? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var adapter: MerchantListAdapter
    private lateinit var emptyView: MNCEmptyView
    private lateinit var loadingView: View

    /**
     * Sort id currently applied; starts from the configured default and changes when a popup
     * option is chosen.
     */
    private var currentSortId: Int = 0
    /**
     * Parallel lists of sort ids and labels from the filter bar config; they stay null when either
     * config list is empty.
     */
    private var optionIds: List<Int>? = null
    private var optionNames: List<String>? = null
    private var sortPopupWindow: MNCSortPopupWindow? = null
    /**
     * Time the popup was last dismissed, compared in openSortPopupWindow to drop taps that come
     * within 500 ms.
     */
    private var popupWindowDismissTime: Long = 0
    private var showSortButton = false

    val title: String?
        get() = searchCondition.keyword

    /**
     * Before onCreate has run, this falls back to the raw argument, without the page size, offset
     * and target that onCreate applies; it throws when neither is available.
     */
    val searchCondition: MNCSearchConditionData
        get() = if (::conditionData.isInitialized) conditionData else arguments?.getParcelable<MNCSearchConditionData>("condition_data")?: throw IllegalArgumentException("Required value was null.")

    /**
     * Builds fresh params when called before onCreate; afterwards it returns the instance whose
     * space id was copied into conditionData.
     */
    fun getTrackingParams(): MNCTrackingParams =
        if (::trackingParams.isInitialized) trackingParams else createTrackingParams()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        property = MonocleEnvironment.config.appProperty
        theme = MNCThemeBuilder().build(requireContext(), property)

        val filterBarConfig = property.filterBarConfig
        currentSortId = filterBarConfig
            .defaultMerchantSortId

        val merchantSortIds = filterBarConfig.merchantSortIds
        val merchantSortStrings = filterBarConfig.getMerchantSortStrings(requireContext())
        // Sorting is offered only when both the id list and the label list are non-empty.
        showSortButton = merchantSortIds.isNotEmpty() && merchantSortStrings.isNotEmpty()
        if (showSortButton) {
            optionIds = merchantSortIds.toList()
            optionNames = merchantSortStrings.toList()
        }

        // We need to make sure the required arguments are in place before later
        arguments?.let { argument ->
            argument.getParcelable<MNCSearchConditionData>("condition_data")?.let {
                conditionData = it
                // The first request starts at offset 0 with PAGE_SIZE items; onFirstPageLoaded
                // then moves the offset to PAGE_SIZE.
                conditionData.setLimit(PAGE_SIZE)
                conditionData.setOffset(0)
                conditionData.searchTarget = MNCSearchConditionData.SearchTarget.Merchant
                conditionData.applyDefaultFilterSet()
                trackingParams = createTrackingParams()
                // The space id comes from the tracking params built just above, so requests and
                // later tracking events share it.
                conditionData.spaceId = trackingParams.spaceId.toString()
            } ?: throw IllegalStateException("searchConditionData is missing")
        } ?: throw IllegalStateException("searchConditionData is missing")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.ymnc_fragment_search_flagship, container, false) as ViewGroup
        rootView.let {
            swipeRefreshLayout = it.findViewById(R.id.ymnc_flagship_list_swiperefresh)
            swipeRefreshLayout.setOnRefreshListener { handleRefresh(true) }
            swipeRefreshLayout.setColorSchemeColors(theme.linkColor)

            // Added as the last child of the root, and made clickable so that taps on it are
            // consumed while it is visible.
            loadingView = inflater.inflate(theme.loadingLayoutResId, it, false)
            loadingView.visibility = View.GONE
            loadingView.isClickable = true
            it.addView(loadingView, it.childCount)

            recyclerView = it.findViewById(R.id.ymnc_flagship_list)
            emptyView = it.findViewById(R.id.ymnc_flagship_list_emptyview)

            // The adapter outlives the view because onDestroyView only detaches it, so on
            // recreation the branch below restores the state held in totalCount instead of
            // reloading.
            if (!::adapter.isInitialized) {
                adapter = MerchantListAdapter(theme = theme, showSortButton = showSortButton)
                emptyView.visibility = View.GONE
                handleRefresh(false)
                // first load of this fragment: notify the listener of the current search condition
                searchPerformListener?.notifySearchConditionChanged(conditionData)
            } else {
                // -1 means the first page failed. 0 with isLoading still set means onDestroyView
                // cut off a first-page request, which must be restarted. 0 otherwise means there
                // were no results.
                if (adapter.totalCount == -1) {
                    displayEmptyViewForError(errorStatusCode)
                } else if (adapter.totalCount == 0 && isLoading) {
                    handleRefresh(false)
                } else if (adapter.totalCount == 0) {
                    displayEmptyViewForNoContent()
                } else {
                    emptyView.visibility = View.GONE
                    logScreenView()
                }
                requireActivity().invalidateOptionsMenu()
            }

            // Listeners are attached again on every view creation: item taps go to
            // onMerchantClicked and the count row's sort button to onSortButtonClicked.
            adapter.eventHub {
                setOnClickListener(MerchantItemViewHolder::class.java, onMerchantClicked)
                setOnClickListener(MerchantCountViewHolder::class.java, onSortButtonClicked)
            }
            layoutManager = LinearLayoutManager(activity)
            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = null
            // The scroll listener captures layoutManager and adapter, so it must be built after
            // both are assigned.
            recyclerView.addOnScrollListener(buildLoadMoreScrollListener())
            recyclerView.adapter = adapter
        }
        return rootView
    }

    override fun onDestroy() {
        // Drops the host listener so the fragment no longer holds it once destroyed.
        searchPerformListener = null
        super.onDestroy()
    }

    /**
     * Cancels any pending request so no callback runs against destroyed views. A load-more lock is
     * released here, but a first-page lock (totalCount 0) stays set so onCreateView knows to
     * restart the first load.
     */
    override fun onDestroyView() {
        currentTaskId?.let {
            MonocleApiClient.cancelRequest(it)
            currentTaskId = null
        }
        if (isLoading && adapter.totalCount != 0) {
            isLoading = false
            adapter.setLoadingMoreVisible(false)
        }

        // The adapter is destroyed and detached, but the field keeps it, which the reuse branch in
        // onCreateView relies on.
        adapter.destroy()
        recyclerView.adapter = null
        super.onDestroyView()
    }

    fun setSearchPerformListener(l: IMNCSearchPerformListener?) {
        searchPerformListener = l
    }

    override fun onResume() {
        super.onResume()
        if (isFromBackStack) {
            logScreenView()
        }
    }

    override fun onStop() {
        // Clears the logging guard so that, once isFromBackStack is set, onResume can send a new
        // screen view.
        screenViewLogged = false
        super.onStop()
        isFromBackStack = true
    }

    /**
     * Shows the no-network message with a refresh action; the shared click handler retries because
     * totalCount is -1 by then.
     */
    private fun displayEmptyViewForError(errorCode: Int) {
        emptyView.statusCode = errorCode
        emptyView.presenter = MNCEmptyViewPresenters.WithAction(
            string(R.string.ymnc_search_no_network),
            string(R.string.ymnc_search_refresh),
            onEmptyViewActionClicked
        )
        emptyView.visibility = View.VISIBLE
        logErrorView()
    }

    private fun displayEmptyViewForNoContent() {
        emptyView.statusCode = MonocleConstants.STATUS_NO_CONTENT_GENERAL
        emptyView.presenter = MNCEmptyViewPresenters.WithAction(
            string(R.string.ymnc_find_store_no_content),
            string(R.string.ymnc_find_store_no_content_action),
            onEmptyViewActionClicked
        )
        emptyView.visibility = View.VISIBLE
        logEmptyView()
    }

    /**
     * Restarts from the first page: cancels the previous request, resets the offset and totalCount
     * to 0 and sends a new request to onFirstPageLoaded. A swipe already shows its own spinner, so
     * the full-screen loading view is shown only for other callers.
     */
    private fun handleRefresh(isSwipeLayoutTriggered: Boolean) {
        currentTaskId?.let { MonocleApiClient.cancelRequest(it) }

        conditionData.setOffset(0)
        adapter.totalCount = 0

        if (!isSwipeLayoutTriggered) {
            loadingView.visibility = View.VISIBLE
        }
        emptyView.visibility = View.GONE
        isLoading = true
        screenViewLogged = false
        currentTaskId = MonocleApiClient.getMerchantList(property,
            conditionData,
            WeakResponseListener.from(onFirstPageLoaded))
    }

    /**
     * Runs when PreloadTrigger calls back during scrolling. A page is asked for only when no
     * request is running, a positive total is known and the offset is still below it; with total
     * 25, pages are fetched at offsets 10 and 20, and at 30 nothing more is requested.
     */
    private fun buildLoadMoreScrollListener(): RecyclerView.OnScrollListener {
        return PreloadTrigger(layoutManager, adapter) {
            if (!isLoading) {
                if (adapter.totalCount != 0 && conditionData.offset < adapter.totalCount) {
                    isLoading = true
                    // The lock is taken at once, while showing the footer and sending the request
                    // are posted so the adapter changes after the scroll callback returns.
                    recyclerView.post {
                        adapter.setLoadingMoreVisible(true)
                        currentTaskId = MonocleApiClient.getMerchantList(property,
                            conditionData,
                            onLoadMoreCompleted)
                    }
                } else {
                    // No more items to be loaded, release lock
                    isLoading = false
                }
            }

        }
    }

    /**
     * Handles page one: clears old rows, jumps to the top and either fills the list or shows the
     * no-content view.
     */
    private val onFirstPageLoaded = object : ResponseListener<MNCSearchResult> {
        override fun onSuccess(response: MNCSearchResult) {
            if (!isValid()) {
                return
            }

            swipeRefreshLayout.isRefreshing = false
            isLoading = false
            // The server total drives both the load-more check and the state that onCreateView
            // restores.
            adapter.totalCount = response.total
            // Page one covered offsets below PAGE_SIZE, so the next load continues from there.
            conditionData.setOffset(PAGE_SIZE)
            adapter.clearData()
            layoutManager.scrollToPosition(0)
            if (response.total > 0) {
                adapter.setSearchResultData(response, conditionData, getTrackingParams())
                loadingView.visibility = View.GONE
                logScreenView()
            } else {
                loadingView.visibility = View.GONE
                displayEmptyViewForNoContent()
            }
        }

        override fun onFailure(statusCode: Int, msg: String?) {
            if (!isValid()) {
                return
            }

            // Kept for onCreateView, which shows the error again with this code after a view
            // recreation.
            errorStatusCode = statusCode
            errorMsg = msg

            // -1 marks the error state
            adapter.totalCount = -1
            isLoading = false

            swipeRefreshLayout.isRefreshing = false
            loadingView.visibility = View.GONE
            displayEmptyViewForError(statusCode)
            // hide the menu while the error page is shown
            setMenuVisibility(false)
        }
    }
    /**
     * Appends a later page. The offset grows by PAGE_SIZE even when the page comes back empty, so
     * with total 25 and offset 20 the next offset is 30 and the scroll trigger stops.
     */
    private val onLoadMoreCompleted = object : ResponseListener<MNCSearchResult> {
        override fun onSuccess(response: MNCSearchResult) {
            if (!isValid()) {
                return
            }
            isLoading = false
            adapter.setLoadingMoreVisible(false)
            conditionData.setOffset(conditionData.offset + PAGE_SIZE)

            val newMerchants = response.sellers
            if (!newMerchants.isNullOrEmpty()) {
                adapter.appendData(newMerchants)
            }
        }

        // Only the lock and footer are reset and the offset is left as it was, so the next scroll
        // asks for the same page again.
        override fun onFailure(statusCode: Int, msg: String?) {
            if (!isValid()) {
                return
            }
            isLoading = false
            adapter.setLoadingMoreVisible(false)
        }

    }

    /**
     * A tap on the like button only sends a like event, with Add or Remove taken from isLiked; any
     * other tap opens the merchant page, records the store name in search history and tracks the
     * click with the row position.
     */
    private val onMerchantClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val seller = holder.getConfiguration().data
            if (seller is MNCSeller) {
                if (event.view.id == R.id.ymnc_frp_item_like) {
                    val rating = (event.view as MNCLikeButton).isLiked
                    TrackEventName.MerchantListingLikeClicked.createEvent(getTrackingParams(), conditionData)
                        .withSearchKeyword()
                        .withTargetId(seller)
                        .withTargetStatus(if (rating) MNCTrackTargetStatus.Add else MNCTrackTargetStatus.Remove)
                        .send()
                } else {
                    searchPerformListener?.showMerchantPage(seller)
                    MNCSearchHistorySuggestionDataManager.getInstance().addSearchHistory(seller.storeName, MNCSuggestionType.Merchant, MNCSeller::class.java, seller)

                    TrackEventName.MerchantListingItemClicked.createEvent(getTrackingParams(), conditionData)
                        .withSearchKeyword()
                        .withTargetId(seller)
                        .withLinkPosition(holder.adapterPosition)
                        .send()
                }
            }
        }
    }
    /**
     * Shared by the error view and the no-content view; totalCount decides which action applies.
     */
    private val onEmptyViewActionClicked = View.OnClickListener {
        if (adapter.totalCount == -1) {
            // error occurred, user wants to retry
            handleRefresh(false)
        } else {
            // no content, user wants to go back to search page
            searchPerformListener?.showSearchPage(conditionData)
        }
    }

    /**
     * Sends at most one screen view until screenViewLogged is cleared by handleRefresh or onStop.
     */
    @Synchronized
    private fun logScreenView() {
        if (screenViewLogged) {
            // do not track screenview again
            return
        }
        screenViewLogged = true

        TrackEventName.SearchMerchantListing.createScreenView(MNCSpaceId.SearchMerchantListing, conditionData)
            .withSpaceId()
            .withSearchKeyword()
            .send()
    }

        /**
         * Sent each time the error view is displayed; there is no guard here.
         */
        private fun logErrorView() {
            TrackEventName.SearchErrorPage.createScreenView(MNCSpaceId.SearchErrorPage, conditionData)
                .withSpaceId()
                .withSearchKeyword()
                .send()
        }

    /**
     * Sent each time the no-content view is displayed.
     */
    private fun logEmptyView() {
        TrackEventName.SearchMerchantNoResult.createScreenView(MNCSpaceId.SearchMerchantNoResult, conditionData)
            .withSpaceId()
            .withSearchKeyword()
            .send()
    }

    /**
     * Only the space id is set, to the merchant listing space.
     */
    private fun createTrackingParams(): MNCTrackingParams {
        return MNCTrackingParams.Builder.buildTrackingParams {
            setSpaceId(MNCSpaceId.SearchMerchantListing)
        }
    }

    /**
     * Returns the popup row of the current sort. It returns null when there are no options or the
     * id is not positive, and -1 when the id is missing from the options; with options 3 and 5 and
     * sort id 5 it returns 1.
     */
    private fun findMerchantSelection(): Int? {
        val optionIds = optionIds
        if (optionIds.isNullOrEmpty() || currentSortId <= 0) return null

        return optionIds.indexOf(currentSortId)
    }

    private val onSortButtonClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            if (!showSortButton)
                return

            // A null selection is passed to the popup as -1.
            val currSelection = findMerchantSelection()
            val sortButton = (event.holder as MerchantCountViewHolder).getSortButton()
            val arrowHorizontalOffset = IntArray(2)
            sortButton.getLocationOnScreen(arrowHorizontalOffset)

            // Places the popup arrow at the button's horizontal centre on screen: with the button
            // at x 300 and 120 wide, the arrow is at 360.
            openSortPopupWindow(sortButton, currSelection ?: -1, arrowHorizontalOffset[0] + sortButton.width / 2, 0, 0, object : MNCSortPopupWindow.OnSortClickListener {
                override fun onSortClicked(view: View, sortId: Int, sortName: String) {
                    currentSortId = sortId
                    onSortPopupWindowItemClicked.onSortClicked(view, sortId, sortName)
                }
            })
        }
    }

    /**
     * One popup instance is kept across taps; its data and listener are refreshed on each tap, and
     * it is created on first use.
     */
    private fun openSortPopupWindow(v: View, selectedItem: Int, arrowLocationX: Int, offsetX: Int, offsetY: Int, sortClickListener: MNCSortPopupWindow.OnSortClickListener) {
        if (optionIds.isNullOrEmpty() || optionNames.isNullOrEmpty())
            return
        // Prevent same event(rapidly click button some times) to trigger popup twice
        if (System.currentTimeMillis() - popupWindowDismissTime < 500)
            return

        val popUp = sortPopupWindow?.apply {
            setData(optionIds!!, optionNames!!, selectedItem, arrowLocationX)
            setSortClickListener(sortClickListener)
        } ?: MNCSortPopupWindow(requireContext()).apply {
            setData(optionIds!!, optionNames!!, selectedItem, arrowLocationX)
            setSortClickListener(sortClickListener)
        }.also {
            sortPopupWindow = it
        }

        // Records the dismiss time that the 500 ms check above compares against.
        popUp.setOnDismissListener { popupWindowDismissTime = System.currentTimeMillis() }

        // A popup already on screen is not shown again.
        if (!popUp.isShowing) {
            popUp.showAsDropDown(v, offsetX, offsetY)
        }
    }

    /**
     * Applies the chosen sort as a filter in conditionData, reloads from page one with the full
     * loading view and then tracks the choice.
     */
    private val onSortPopupWindowItemClicked = object : MNCSortPopupWindow.OnSortClickListener {
        override fun onSortClicked(view: View, sortId: Int, sortName: String) {
            currentSortId = sortId
            conditionData.filterSet.updateFilter(MNCUiFilter.Builder().setId(sortId).setName(sortName).build(), true)
            // specify reset offset while refreshing
            handleRefresh(false)
            // The content name is the content-type literal, an underscore and the chosen sort
            // name.
            TrackEventName.MerchantListingSortClicked.createEvent(getTrackingParams(), conditionData)
                .withContentType("排序")
                .withContentName("排序_$sortName")
                .send()
        }
    }


    /**
     * Implemented by the host: open a merchant, go back to search, and learn the condition used on
     * first load.
     */
    public interface IMNCSearchPerformListener {
        public fun showMerchantPage(merchant: MNCSeller?)
        public fun showSearchPage(condition: MNCSearchConditionData?)
        public fun notifySearchConditionChanged(condition: MNCSearchConditionData?)
    }
}
