package com.yahoo.mobile.client.android.monocle.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderLoader
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TelemetryTracker
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.addCustomFiltersForFilterDialog
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import com.yahoo.mobile.client.android.monocle.view.MNCDialogBox
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingCompareBanner
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingPagination
import com.yahoo.mobile.client.android.monocle.view.MNCLoadingView
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCEmptyViewPresenter
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCIntentDdPresenter

import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.UUID

import kotlin.jvm.JvmStatic

class MNCSearchFragment : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener, OnFilterClickListener,
    MNCMoreButton.OnMoreButtonClickListener {
    lateinit var trackingParams: MNCTrackingParams
    private var property: MNCAppProperty? = null
    private var searchExtListener: IMNCSearchExtListener? = null
    private var promoButtonDelegate: IMNCPromoButtonDelegate? = null
    private var searchPerformListener: IMNCSearchPerformListener? = null
    private var searchResult: MNCSearchResult? = null
    internal lateinit var conditionData: MNCSearchConditionData
    private var originalConditionData: MNCSearchConditionData? = null
    internal var dataSource: MNCSrpDataSource? = null
    internal lateinit var adapter: ProductListAdapter
    private var extraFilters: List<MNCSndFilter>? = null
    private var relatedKeywords: List<String>? = null
    private var theme: MNCTheme? = null
    /**
     * isLoading is set while any page or backfill request is in flight. Load-more checks it before
     * fetching.
     */
    private var isLoading = false
    private var offset = 0
    private val itemLayoutConfig = SrpItemLayoutConfig()
    private var browseModeMenuItem: MenuItem? = null
    private var fromBackStack = false
    private lateinit var tracker: IMNCSrpTracker
    private var searchItemDecorator: IMNCSearchItemDecorator? = null
    private var currentItemDecoration: RecyclerView.ItemDecoration? = null
    private var dynamicAdsBehavior: SrpDynamicAdsBehavior? = null
    lateinit var filterBar: FilterBar
    lateinit var layoutManager: GridLayoutManager
    lateinit var overlayLoadingView: MNCLoadingView

    /** The Floating Pagination View.  */
    private var floatPaginationView: MNCFloatingPagination? = null
    private var recyclerView: RecyclerView? = null

    /** Button listener to scroll to the top.  */
    private var backToTopButtonOnClickListener: View.OnClickListener? = null
    private var backToTopButton: FloatingActionButton? = null
    /**
     * The behaviors hold the fragment through a WeakReference, so they do not keep it reachable.
     */
    private val scrollToTopBehavior = SrpScrollToTopBehavior(WeakReference(this))
    val featureCueBehavior = SrpFeatureCueBehavior(WeakReference(this))
    private var loadingView: View? = null
    private var customEmptyViewPresenter: IMNCEmptyViewPresenter? = null
    private lateinit var emptyView: MNCEmptyView

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /** Custom intent DD view presenter.  */
    private var customIntentDdPresenter: IMNCIntentDdPresenter? = null
    private var dialogBox: MNCDialogBox? = null

    /** MNC Floating Comparison Bottom Sheet  */
    private var floatingComparisonBottomSheet: MNCFloatingCompareBanner? = null

    /** Category Order  */
    private var customCategoryOrderLoader: MNCCustomCategoryOrderLoader? = null

    /** Similar Product List Dialog  */
    private var similarProductListDialog: MNCSimilarProductsFragment? = null
    private var backgroundBehavior: SrpBackgroundBehavior? = null
    private var overflowMenuBehavior: SrpOverflowMenuBehavior? = null
    private var currentSearchProductRequest: MNCCancellableRequest? = null
    private var currentGlobalButtonRequest: MNCCancellableRequest? = null
    var merchantBackfillData: MNCSearchResult? = null
    /**
     * LinkedHashMap keeps cross-property backfill results in insertion order.
     */
    val cpBackfillProductData: MutableMap<String, MNCSearchResult> = LinkedHashMap()
    private var screenViewLogged = false
    private var backFillTaskIdList: List<UUID>? = null

    /** for telemetry usage only  */
    private var enableTelemetry = true
    var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None
    private var errorMsg: String? = null

    private var errorStatusCode = 0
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
            // A null result stops the refresh indicator and logs the query count, but leaves the
            // loading and empty views untouched.
            if (result == null) {
                tracker.logQueryCount(conditionData, null)
                return
            }
            // The snapshot is taken before the handlers and addCustomFiltersForFilterDialog run.
            // If they change conditionData, oldData still holds the earlier state for the adapter
            // and for originalConditionData.
            val oldData = conditionData.cloneCondition()
            originalConditionData = oldData
            adapter.setTotalCount(result.total)
            // The offset is set to 20 no matter how many items the first page returned. With a
            // total of 15, the check below (1 <= 15 and 20 >= 15) treats the list as complete and
            // shows the global search button straight away.
            offset = 20
            adapter.clearData()
            if (!result.sndFilters.isNullOrEmpty()) {
                // extraFilters is only overwritten when the response carries filters and the UI
                // spec allows extra filters. Otherwise it keeps its previous value.
                if (conditionData.uiSpec.isShowExtraFilters) extraFilters = result.sndFilters // Initialize the extra filters at first
            }
            handleSellerName(result)
            handleCategoryInfoIfCategoryNoTitle(result)
            handleBackfill(result)
            updateFilterBar()
            if (result.total > 0) {
                val displayMode = conditionData.uiSpec.displayMode
                // A display mode missing from the UI spec falls back to the user's saved
                // preference.
                val newDisplayMode = displayMode ?: PreferenceUtils.getUserDisplayMode()
                // Initialize display mode and UI.
                setDisplayMode(newDisplayMode, false)
                addCustomFiltersForFilterDialog(conditionData, result)
                adapter.setSearchResultData(result, oldData, conditionData, trackingParams)
            }

            if (result.total > 0) {
                enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)
                loadingView!!.visibility = View.GONE
                emptyView.visibility = View.GONE
                floatPaginationView!!.setTotalCount(result.total)
                dialogBox!!.dismiss()
                relatedKeywords = result.relatedKeywords
                setMenuVisibility(true)
                val totalCount = adapter.totalCount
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
                enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)
                loadingView!!.visibility = View.GONE
                displayEmptyViewForNoContent()
                tracker.logQueryCount(conditionData, result)
            }
        }

        override fun onFailure(statusCode: Int, message: String?) {
            if (!isValid()) {
                return
            }
            // -11: the request was cancelled
            if (statusCode == -11) {
                return
            }
            errorStatusCode = statusCode
            errorMsg = message
            // A total of -1 marks the error state, which is separate from a successful search with
            // zero results.
            adapter.setTotalCount(-1)
            isLoading = false
            swipeRefreshLayout!!.isRefreshing = false
            loadingView!!.visibility = View.GONE
            displayEmptyViewForError(statusCode)
            setMenuVisibility(false)
            updateFilterBar()
            enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)
            handleCategoryInfoIfCategoryNoTitle(null)
            tracker.logQueryCount(conditionData, null)
        }
    }
    private val onLoadMoreFinished = OnLoadMoreFinished {}

    private val onAdvancedBackfillLoaded =
        object : OnAdvancedBackfillLoaded {
            override fun onBackfillLoaded() {
                if (!isValid()) {
                    return
                }
                isLoading = false

                // Sometimes the merchant backfill will return no data
                // So we put this logic here
                if (merchantBackfillData == null || merchantBackfillData!!.isEmpty) {
                    handleCategoryInfoIfCategoryNoTitle(null)
                    updateFilterBar()
                    enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)
                    loadingView!!.visibility = View.GONE
                    displayEmptyViewForNoContent()
                    tracker.logQueryCount(conditionData, null)
                }
            }
        }
    /**
     * Load-more has three outcomes. An invalid fragment does nothing. With no more pages it shows
     * the footer and the global search button. Otherwise it fetches, and isLoading prevents a
     * second fetch from overlapping.
     */
    private val onLoadMoreTriggered: () -> Unit = {
        if (!isValid()) {
        } else if (!adapter.hasMore()) {
            adapter.showFooterView(true)
            // Load the global search button
            displayGlobalSearchButton()
        } else if (!isLoading) {
            fetchMoreData()
        }
    }
    private val onEmptyViewActionClicked =
        View.OnClickListener {
            ObservationYui.getInstance().observe(MNCObservationEvent(MNC_SEARCH_FILTER_MODIFIED))
            showFilterDialog()
        }
    private val onItemClicked =
        OnItemClicked { data, isPreLoaded -> // Update Click Prevention
            MNCUpdateClickPreventer.getInstance().setLastClickTimestamp()
            // Notify
            var goPseBackfill: Boolean
            // The backfill decision is read while holding the fragment's monitor, the same lock
            // other synchronized(this) callers would use.
            synchronized(this@MNCSearchFragment) { goPseBackfill = shouldUseSearchExtBackfill(data) }
            if (goPseBackfill) {
                // The search-ext backfill is read on the computation scheduler. Any error becomes
                // an empty MNCSearchExtData, so the click is still forwarded, just without
                // backfill content.
                Observable.create<MNCSearchExtData> { emitter ->
                    val searchExtBackfill: MNCSearchExtData = searchExtListener!!.searchExtBackfill
                    emitter.onNext(searchExtBackfill)
                    emitter.onComplete()
                }
                    .subscribeOn(Schedulers.computation())
                    .onErrorReturn { t: Throwable? -> MNCSearchExtData(emptyList(), emptyList()) }
                    .subscribe { searchExtData: MNCSearchExtData ->
                        conditionData = requireArguments().getParcelable(ARG_SEARCH_CONDITIONS)!!
                        setConditionDataToMap(conditionData)
                        searchExtData.serializeToken = MNCSearchExtData.serializeData(conditionData)
                        data.setAttribute(MNCConstants.ATTRIBUTE_SND_BACKFILL, searchExtData)
                        searchPerformListener!!.retrieveData(
                            conditionData, data,
                            trackingParams.logType
                        )

                        // Tracking for item click
                        tracker.logItemClicked(data)
                    }
            } else {
                searchPerformListener!!.retrieveData(
                    conditionData, data,
                    trackingParams.logType
                )

                // Tracking for item click
                tracker.logItemClicked(data)
            }

            // Check hide push or not
            PushNotification.getInstance().toggleDoubleConfirmPush(false)
        }
    private val onItemLongClicked = OnItemLongClicked { data, isPreLoaded ->
        searchPerformListener!!.retrieveData(
            conditionData, data,
            trackingParams.logType
        )
    }
    private val onCpButtonClicked = OnCpButtonClicked { data -> // MFE Tracker
        tracker.logCpButtonClicked(data, conditionData)
        promoButtonDelegate!!.onClickLoadMerchantMoreProduct(data)
    }
    private val onCpProductsScrolled =
        OnCpProductsScrolled { data -> // MFE Tracker
            tracker.logCpProductsScrolled(data)
        }
    private val onQuestionnaireClicked =
        OnQuestionnaireClicked {
            ScribeUtils.trackShowDynamicFilter()
            // The list is scrolled to the top before the filter dialog is shown.
            layoutManager.scrollToPosition(0)
            // The filter dialog is built from the conditions in the arguments, not the current
            // conditionData, with an empty list when no extra filters were loaded.
            val dialogFragment = MNCSearchFilterDialogFragment.newInstance(
                trackingParams.isSrp, requireArguments().getParcelable(ARG_SEARCH_CONDITIONS),
                extraFilters ?: emptyList(), relatedKeywords, this@MNCSearchFragment
            )
            val transaction = requireFragmentManager().beginTransaction()
            dialogFragment.show(transaction, SEARCH_FILTER_DIALOG)
        }

    private val onEventBannerClicked = OnEventBannerClicked { _, _, _ -> }
    private val onBackToGlobalClicked = OnBackToGlobalClicked {
        tracker.logBackToGlobalButtonTapped()
        // The back-to-global button reuses the empty-view action, so it posts the filter-modified
        // event and opens the filter dialog.
        onEmptyViewActionClicked.onClick(it)
    }
    private val onIntentDdClicked =
        OnIntentDdClicked { categories, rawQuery, uiType, isTyping ->
            ScribeUtils.trackOpenIntentDD(rawQuery, uiType)
            tracker.logIntentPostClick(conditionData, rawQuery, isTyping)
        }
    private val onCampaignDdClicked =
        OnCampaignDdClicked { urlString -> tracker.logCampaignDdClicked(urlString) }
    private val onPromotionDdClicked =
        OnPromotionDdClicked { url, feature ->
            ScribeUtils.trackPromoDdClicked(
                ScribeUtils.SOURCE_SRP, feature
                    .promotion
            )
        }
    private val onEventDdClicked =
        OnEventDdClicked { url, feature, term ->
            var logSmartCollectionFeature: Feature? = feature
            // A missing feature is replaced with a smart-collection event feature so the tracking
            // call always has one.
            if (logSmartCollectionFeature == null) {
                logSmartCollectionFeature = Feature
                    .newBuilder(
                        ScribeFilterCategory.SMART_COLLECTION,
                        Value.promotion
                    ).setResultType(ResultType.event).build()
            }
            ScribeUtils.trackSmartCollectionDdClicked(
                ScribeUtils.SOURCE_SRP,
                logSmartCollectionFeature
            )
        }
    private val onMerchantDdClicked = OnMerchantDdClicked { info, feature ->
        var logSmartCollectionFeature = feature
        // POLLSTAR always replaces the passed feature. HELLOTD only fills a null feature, and only
        // when an experiment is active, so the logged feature can still be null.
        if (info.type == POLLSTAR) {
            logSmartCollectionFeature = Feature
                .newBuilder(ScribeFilterCategory.SMART_COLLECTION, Value.promotion)
                .setResultType(ResultType.event).build()
        } else if (info.type == HELLOTD && logSmartCollectionFeature == null) {
            val activeExp = Experiment.getInstance()
            if (activeExp != null) {
                logSmartCollectionFeature = activeExp.feature.flagToBeLogged
            }
        }

        // if seller max card in compressed mode
        if (info.sellerMaxCard != null && itemLayoutConfig?.ddUiMode == LAYOUT_MINIMAL) {
            searchPerformListener!!.retrieveData(
                conditionData, info.sellerMaxCard.btnLandingInfo,
                MNCClickLogType.SellerMax
            )
        } else {
            searchPerformListener!!.getDataWithFeature(logSmartCollectionFeature, info.url)
        }
        ScribeUtils.trackSmartCollectionDdClicked(
            ScribeUtils.SOURCE_SRP,
            logSmartCollectionFeature,
            info
        )
    }
    private val onMerchantDdClickedV2 =
        OnMerchantDdClickedV2 { data, feature ->
            val landingPageData = data.landingPageData
            if (conditionData != null && landingPageData != null) {
                ScribeUtils.trackSrpBrandCardExp012Support(
                    conditionData.serializeToken, data.merchantId,
                    landingPageData.touchPoint,
                    MCardUserStatus.NoLogin, 0
                )
            }
            // Navigation and brand tracking happen only when landing page data is present. Without
            // it the click does nothing.
            if (landingPageData != null) {
                searchPerformListener!!.getDataWithFeature(feature, landingPageData.url)
                BrandAdsTracker.trackBrandInfoClicked(data, conditionData.serializeToken)
            }
        }
    private val onRelatedStoreDdClicked =
        OnRelatedStoreDdClicked { url, feature ->
            searchPerformListener!!.getDataWithFeature(feature, url)
            // Update Click Prevention
            MNCUpdateClickPreventer.getInstance().setLastClickTimestamp()
        }
    private val onSmartCollectionDdClicked =
        OnSmartCollectionDdClicked { info, feature ->
            searchPerformListener!!.getDataWithFeature(
                feature ?: Feature(
                    ScribeFilterCategory.TEMPLATE_FILTER,
                    Value.brandads_smartcollection
                ), info.url
            )
            // isEnablePseSpace decides which smart-collection click event is logged. Navigation
            // above happens either way.
            if (isEnablePseSpace) {
                BaseTracker.updateGlobalClickTime()
                if (conditionData != null) {
                    ScribeUtils.trackSrpSmartCollectionClickStoreMax(
                        conditionData.serializeToken,
                        info
                    )
                }
            } else {
                ScribeUtils.trackSrpSmartCollectionItemClick(conditionData, info.url)
            }
        }
    private val onKeywordDdItemClicked = FilterDdItemClickListener { info ->
        searchPerformListener!!.getDataWithFeature(Feature(null), info.url)
    }
    private val onKeywordDdImageSearchEntranceClicked = View.OnClickListener { v: View ->
        // Start image search
        searchPerformListener!!.searchPerformWithImageUri(
            ImageSearchConstants.IMAGE_SOURCE_SEARCH_ENTRANCE,
            PSEstConstants.IMAGE_SEARCH_PSGST
        )

        // Notify Scribe
        ScribeUtils.trackImgSearchEntranceClicked(
            v.context,
            null, null
        )
    }
    private val onAttributeDdItemClicked = FilterDdItemClickListener { info ->
        searchPerformListener!!.getDataWithFeature(Feature(null), info.url)
    }
    private val onAttributeDdImageSearchEntranceClicked = View.OnClickListener { v: View ->
        // Start image search
        searchPerformListener!!.searchPerformWithImageUri(
            ImageSearchConstants.IMAGE_SOURCE_SEARCH_ENTRANCE,
            PSEstConstants.IMAGE_SEARCH_PSGST
        )

        // Notify Scribe
        ScribeUtils.trackImgSearchEntranceClicked(
            v.context,
            null, null
        )
    }
    /**
     * args is positional. [0] is the Int log type. [1] is a header, a color-code String, or
     * cross-property data for the CP log types. [2] is the item. [3] is overlay data or a
     * fragment. A null array throws here.
     */
    private val onProductImageScrolled =
        OnProductImageScrolled { args: Array<Any>? ->
            // MFE Scribe log
            val logType = args!![0] as Int
            // "-1" stays as the color code whenever args[1] is not a String.
            var colorCode: String? = "-1"
            var headerInfo: MNCSrpHeaderData? = null
            if (args[1] is MNCSrpHeaderData) {
                headerInfo = args[1] as MNCSrpHeaderData
            } else if (args[1] is String) {
                colorCode = args[1] as String
            }
            var productData: MNCAbstractItemData? = null
            if (args[2] is MNCItemData) {
                productData = args[2] as MNCItemData
            }
            var overlayData: MNCSearchResultItemOverlayData? = null
            if (args[3] is MNCSearchResultItemOverlayData) {
                overlayData = args[3] as MNCSearchResultItemOverlayData
            }
            // The similar-product log type never reaches trackProductImageScroll.
            if (logType == Constants.PRODUCT_IMAGE_SCROLL_TYPE_SIMILAR_PRODUCT) { // when similar product fragment is showing
                args[3] is MNCSimilarProductsFragment &&
                similarProductListDialog != null && similarProductListDialog!!.isVisible
            } else {
                if (ScribeUtils.isCompatibleLogType(logType)) {
                    productData?.resetClickedLogType()
                    ScribeUtils.trackProductImageScroll(
                        logType, colorCode, headerInfo,
                        productData, conditionData, trackingParams, overlayData
                    )
                }
            }
            if (logType == Constants.PRODUCT_IMAGE_SCROLL_TYPE_BACK_TO_CP ||
                    logType == Constants.PRODUCT_IMAGE_SCROLL_TYPE_INSIDE_CP) { // MFE Tracking
                // For the two CP log types, args[1] must be MNCCrossPropertyBackfillData or null,
                // otherwise this cast throws.
                val cpData = args[1] as MNCCrossPropertyBackfillData?
                val isScrollToBackfillProduct = logType == Constants.PRODUCT_IMAGE_SCROLL_TYPE_BACK_TO_CP
                tracker.logCpProductImageScrolled(cpData, productData, isScrollToBackfillProduct)
            }
        }
    private val onEmptyViewReportButtonClicked =
        View.OnClickListener { feedbackAndReportType ->
            ScribeUtils.trackMissingResultsReportMsg(
                feedbackAndReportType,
                conditionData.queryText
            )
            // The report is logged for every type. Values other than these three show no toast.
            when (feedbackAndReportType) {
                FEEDBACK_GOOD_RESULT -> {
                    MNCToastUtil.showToast(
                        R.string.feedback_message, Toast.LENGTH_SHORT,
                        activity
                    )
                }
                FEEDBACK_BAD_RESULT -> {
                    MNCToastUtil.showToast(
                        R.string.report_message, Toast.LENGTH_SHORT,
                        activity
                    )
                }
                FEEDBACK_INAPPROPRIATE_RESULT -> {
                    MNCToastUtil.showToast(
                        R.string.report_inappropriate_message,
                        Toast.LENGTH_SHORT, activity
                    )
                }
                else -> {}
            }
        }
    private val onCategoryButtonClicked = OnCategoryButtonClicked { data, category ->
        searchPerformListener!!.retrieveData(conditionData, data, category)
    }
    private val onSimilarProductsEvent =
        OnSimilarProductsEvent setEvent@{ itemData, imageIndex ->
            // Check if the view is already displayed
            if (similarProductListDialog != null && similarProductListDialog!!.isVisible) {
                return@setEvent
            }

            // Create dialog
            val existFragment = parentFragmentManager.findFragmentByTag(SIMILAR_PRODUCTS_DIALOG)
            // A fragment still attached under the same tag is removed first, so only one
            // similar-products dialog is registered under it.
            if (existFragment != null) {
                parentFragmentManager.beginTransaction().remove(existFragment)
                    .commit()
            }
            similarProductListDialog = MNCSimilarProductsFragment.newInstance(
                conditionData,
                trackingParams,
                searchPerformListener,
                itemData,
                imageIndex
            )
            similarProductListDialog!!.setProductImageScrolledEvent(onProductImageScrolled)

            // While the sheet is open the pagination view is shown and the full-page button is
            // kept visible.
            floatPaginationView!!.visibility = View.VISIBLE
            adapter.setHideFullPageButton(false)

            val finishedBehavior = BottomSheetBehavior.STATE_HIDDEN
            val unfinishedBehavior = BottomSheetBehavior.STATE_HALF_EXPANDED
            similarProductListDialog!!.setBottomSheetCallback(object : MNCBottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (!isValid()) {
                        return
                    }
                    if (slideOffset == finishedBehavior.toFloat()) {
                        floatPaginationView!!.visibility = View.GONE
                        adapter.setHideFullPageButton(true)
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (!isValid()) {
                        return
                    }
                    // Dragging and expanded both freeze the list layout and suspend ad clicks.
                    // Only half-expanded unfreezes the layout. Hidden and collapsed resume ad
                    // clicks but leave layout suppression as it was.
                    when (newState) {
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                            adapter.resumeAdClick()
                            recyclerView!!.suppressLayout(false)
                        }
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            adapter.suspendAdClick()
                            recyclerView!!.suppressLayout(true)
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            adapter.suspendAdClick()
                            recyclerView!!.suppressLayout(true)
                        }
                        BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> adapter.resumeAdClick()
                    }
                    // The reference is dropped at half-expanded or hidden, so the next event
                    // builds a new dialog instead of returning early.
                    if (newState == unfinishedBehavior) {
                        similarProductListDialog = null
                    } else if (newState == finishedBehavior) {
                        similarProductListDialog = null
                    }
                }
            })
            similarProductListDialog!!.show(
                parentFragmentManager.beginTransaction(), SIMILAR_PRODUCTS_DIALOG
            )
        }

    companion object {
        private const val ARG_SEARCH_CONDITIONS = "arg_search_conditions"
        private const val SHOW_BACK_TO_TOP_POSITION = 12

        /**
         * The conditions are passed as a Parcelable argument, read back under
         * ARG_SEARCH_CONDITIONS. The fragment contributes to the options menu from creation.
         */
        @JvmStatic
        fun newInstance(conditionData: MNCSearchConditionData): MNCSearchFragment {
            val args = Bundle().apply {
                putParcelable(ARG_SEARCH_CONDITIONS, conditionData)
            }
            return MNCSearchFragment().apply {
                arguments = args
                setHasOptionsMenu(true)
            }
        }
    }
}
