package com.yahoo.mobile.client.android.monocle.fragment

import android.content.Context
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.utils.MNCSmartCollectionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderLoader
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MNCDefaultSrpDataSource
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.BackEventDispatcher
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingCompareBanner
import com.yahoo.mobile.client.android.monocle.view.MNCLoadingView
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

class MNCSearchFragment :
    androidx.fragment.app.Fragment(),
    MNCFilterDialogFragment.OnFilterConfirmListener,
    OnFilterClickListener,
    MNCMoreButton.OnMoreButtonClickListener {

    private lateinit var theme: MNCTheme
    internal var tracker: IMNCSrpTracker? = null
    internal lateinit var trackingParams: MNCTrackingParams

    private var browseModeMenuItem: MenuItem? = null
    private var searchResult: MNCSearchResult? = null
    internal var dataSource: MNCSrpDataSource? = null
    private var extraFilters: List<MNCSndFilter>? = null

    internal lateinit var conditionData: MNCSearchConditionData // Current search conditions
    private var fromBackStack = false
    private var customCategoryOrderLoader: MNCCustomCategoryOrderLoader? = null
    private var promoButtonDelegate: IMNCPromoButtonDelegate? = null

    private var searchPerformListener: IMNCSearchPerformListener? = null

    private lateinit var property: MNCAppProperty
    private lateinit var swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    internal lateinit var filterBar: FilterBar
    private lateinit var emptyView: MNCEmptyView
    internal lateinit var overlayLoadingView: MNCLoadingView
    private var floatingComparisonBottomSheet: MNCFloatingCompareBanner? = null

    internal lateinit var layoutManager: androidx.recyclerview.widget.GridLayoutManager
    internal lateinit var adapter: ProductListAdapter

    /**
     * LinkedHashMap keeps the backfill results in insertion order.
     */
    internal val cpBackfillProductData: MutableMap<String, MNCSearchResult> = LinkedHashMap()
    internal var merchantBackfillData: MNCSearchResult? = null
    private var enableTelemetry = true
    internal var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None

    /**
     * The behaviours hold the fragment through a weak reference, so they do not keep it alive.
     */
    private val scrollToTopBehavior = SrpScrollToTopBehavior(WeakReference(this))
    internal val featureCueBehavior = SrpFeatureCueBehavior(WeakReference(this))

    private fun updateCategoryAndShowSRP(
        targetCategory: MNCCategory?,
        toggleReason: MNCSearchConditionData.SrpEntry?
    ) {
        // Without a listener nothing is built or shown.
        val listener = searchPerformListener ?: return
        // The current conditions are cloned, so the conditions of this page stay unchanged and the
        // new page gets its own copy.
        val newCondition = conditionData.clone()
        newCondition.srpEntry = toggleReason ?: MNCSearchConditionData.SrpEntry.None
        newCondition.setCategory(targetCategory)
        val oldCategory = conditionData.category
        val newCategory = newCondition.category
        val isNarrowDown = toggleReason == MNCSearchConditionData.SrpEntry.CategoryNarrowDown
        if (isNarrowDown &&
            oldCategory != null &&
            newCategory != null
        ) {
            // A narrow-down keeps the cid path of the category being narrowed.
            newCategory.cidPath = oldCategory.cidPath
        }
        val isNarrowDownFromDialog =
            toggleReason == MNCSearchConditionData.SrpEntry.CategoryNarrowDownFromDialog
        if (isNarrowDown ||
            isNarrowDownFromDialog
        ) {
            // The old display name is cleared for both narrow-down kinds, so the new page does not
            // show a name that belonged to the previous selection.
            newCondition.categoryExtra?.displayName = null
        }
        if (targetCategory != null) {
            // The target is added to the paths of both the new and the old category. When the
            // target is null, neither path changes.
            newCategory?.addCategoryPath(targetCategory)
            oldCategory?.addCategoryPath(targetCategory)
        }
        listener.showSearchPage(newCondition)
    }

    private fun updateFilterBar() {
        setupDefaultFilter()

        filterBar.setData(
            conditionData = conditionData,
            srpPayload = searchResult,
            filterSet = MNCUiFilterSet.createDefaultFilterSet(conditionData),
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

    private fun updateMenuColorByStyle() {
        val menuColor = theme.menuIconColorResId
        // A value of 0 means no menu colour is configured, so the icon is left as it is.
        if (menuColor != 0) {
            // mutate() keeps the tint from reaching other users of the same drawable.
            browseModeMenuItem?.icon?.mutate()?.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun addProductToCompare(product: MNCProduct) {
        floatingComparisonBottomSheet?.appendData(product)
    }

    fun enableStickyFilterBar(enable: Boolean) {
        // When the bar is hidden the top margin is 0. Otherwise the list and the empty view are
        // pushed down by the bar height, so they start below the bar.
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
        filterBar.showDisplaySwitcher = conditionData.uiSpec.isShowDisplaySwitcher
    }

    fun getDisplayMode(): MNCDisplayMode {
        return adapter.displayMode
    }

    fun getSearchCondition(): MNCSearchConditionData {
        if (::conditionData.isInitialized) {
            return conditionData
        }
        // Before onCreate has run, the conditions are read straight from the arguments. If the
        // arguments lack them, this throws.
        return arguments?.getParcelable("arg_search_conditions")
            ?: throw IllegalArgumentException("Required value was null.")
    }

    fun getTitle(): String? {
        val searchCondition = getSearchCondition()
        // A campaign takes precedence over category and seller titles. A campaign with no keyword
        // uses the generic campaign header. When no case matches, the title is empty.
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

    fun getTrackingParams(): MNCTrackingParams {
        if (::trackingParams.isInitialized) {
            return trackingParams
        }
        // Before onCreate has run, new params are built on every call and are not cached.
        return createTrackingParams(getSearchCondition())
    }

    internal val isFromBackStack: Boolean get() = fromBackStack

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Smart collection data is prefetched only when the UI spec shows it.
        if (conditionData.uiSpec.isShowSmartCollection) {
            MNCSmartCollectionDataManager.prefetch()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            scrollToTopBehavior,
            IntentFilter("action_request_scroll_to_top")
        )
    }

    fun onBackPressed(): Boolean = BackEventDispatcher.onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is reset on every creation.
        fromBackStack = false

        // Mandatory fragment conditions
        arguments?.let {
            // The fragment needs arg_search_conditions in its arguments. The steps below read
            // conditionData.
            conditionData = it.getParcelable("arg_search_conditions") ?: error("searchConditionData is missing")
            trackingParams = createTrackingParams(conditionData)
        }

        property = MonocleEnvironment.config.appProperty
        theme = MNCThemeBuilder().build(requireContext(), property)
        // A data source already set before onCreate is treated as injected. Logging, telemetry and
        // backfill are then turned off for this search, so only a fragment that builds its own
        // source does any of these.
        if (dataSource == null) {
            val loader = customCategoryOrderLoader
            // The custom-order source needs both a loader and a store or seller search. Any other
            // case falls back to the default source.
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

        if (tracker == null) {
            tracker = MNCSrpDefaultTracker(this)
        } else {
            // An injected tracker turns logging and telemetry off in the same way. Either
            // injection alone is enough to turn them off.
            conditionData.uiSpec.shouldLogI13n = false
            enableTelemetry = false
        }
        // This runs after the flags above are set, so the decorator sees the final shouldLogI13n
        // and backfill values.
        property.conditionDecorator.decorateUiSpec(conditionData)

        // The query count type is recorded only for a fresh search. Narrow-down entries and
        // searches with an NDD group id keep the default None.
        if (conditionData.srpEntry != MNCSearchConditionData.SrpEntry.CategoryNarrowDown &&
            conditionData.srpEntry != MNCSearchConditionData.SrpEntry.CategoryNarrowDownFromDialog &&
            conditionData.getNddGroupId().isNullOrEmpty()
        ) {
            queryCountTypeForLog = getTrackingParams().queryCountType ?: MNCQueryCountType.None
        }

        // Only the Auction property gets a default promo delegate. A delegate that was already set
        // is kept.
        if (promoButtonDelegate == null) {
            when (property) {
                MNCAppProperty.Auction -> {
                    promoButtonDelegate = PromoButtonImpl.MetroExpress(this, theme)
                }
                else -> Unit
            }
        }
    }
}
