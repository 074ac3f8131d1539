package com.yahoo.mobile.client.android.monocle.fragment

import android.animation.Animator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.network.MNCCustomCategoryOrderLoader
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import com.yahoo.mobile.client.android.monocle.view.MNCDialogBox
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingPagination
import com.yahoo.mobile.client.android.monocle.view.MNCLoadingView
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener

import java.lang.ref.WeakReference

/**
 * The fragment is responsible for requesting the search
 * data and displaying the data in RecyclerView.
 */
class MNCSearchFragment private constructor() : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener,
    OnFilterClickListener, MNCMoreButton.OnMoreButtonClickListener {

    internal lateinit var tracker: IMNCSrpTracker
    private var searchPerformListener: IMNCSearchPerformListener? = null
    private var searchExtListener: IMNCSearchExtListener? = null
    private var searchItemDecorator: IMNCSearchItemDecorator? = null
    private var backToTopButtonOnClickListener: View.OnClickListener? = null
    private lateinit var dialogBox: MNCDialogBox
    private var searchResult: MNCSearchResult? = null
    lateinit var conditionData: MNCSearchConditionData
    /**
     * Forwards events from the similar-products sheet to the host listener. An external search or
     * a sort change dismisses the sheet first, so it does not stay over the new results.
     */
    private val onSimilarProductsEvent = object : IMNCSearchPerformListener {
        override fun hijackOnItemClick(product: MNCProduct?): Boolean {
            // With no host listener, the click is reported as not hijacked.
            return searchPerformListener?.hijackOnItemClick(product) ?: false
        }

        override fun showProductItemPage(product: MNCProduct) {
            searchPerformListener?.showProductItemPage(product)
        }

        override fun indicateProductItemRemovedFromCompare(product: MNCProduct) {
            searchPerformListener?.indicateProductItemRemovedFromCompare(product)
        }

        override fun notifyExternalSearchRequested(query: String) {
            similarProductListDialog?.dismissAllowingStateLoss()
            searchPerformListener?.notifyExternalSearchRequested(query)
        }

        override fun notifySearchConditionChanged(conditionData: MNCSearchConditionData) {
            searchPerformListener?.notifySearchConditionChanged(conditionData)
        }

        override fun notifySortOptionChanged(sort: Sort) {
            similarProductListDialog?.dismissAllowingStateLoss()
            searchPerformListener?.notifySortOptionChanged(sort)
        }
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var filterBar: FilterBar
    lateinit var overlayLoadingView: MNCLoadingView
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: MNCEmptyView
    private lateinit var floatPaginationView: MNCFloatingPagination
    private lateinit var backToTopButton: FloatingActionButton
    private lateinit var property: MNCAppProperty
    private lateinit var theme: MNCTheme
    lateinit var adapter: ProductListAdapter
    /**
     * A non-empty map makes onResume log an empty view instead of a screen view. The map is
     * cleared in onDestroy.
     */
    private val cpBackfillProductData = mutableMapOf<String, MNCSearchResult>()
    private var extraFilters: List<MNCSndFilter>? = null
    private var similarProductListDialog: MNCSimilarProductsFragment? = null
    private var browseModeMenuItem: MenuItem? = null
    /**
     * The behaviours hold the fragment only weakly, so they do not keep it reachable on their own.
     */
    private val scrollToTopBehavior = SrpScrollToTopBehavior(WeakReference(this@MNCSearchFragment))
    private val featureCueBehavior = SrpFeatureCueBehavior(WeakReference(this@MNCSearchFragment))
    private var customCategoryOrderLoader: MNCCustomCategoryOrderLoader? = null
    private var fromBackStack: Boolean = false
    private var queryCountTypeForLog: MNCQueryCountType = MNCQueryCountType.None
    private var screenViewLogged = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ymnc_fragment_search, container, false)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The feature cue listener is attached only when a transition animation exists. A null
        // animation or animator gets no listener.
        val animation = super.onCreateAnimation(transit, enter, nextAnim)
        animation?.setAnimationListener(featureCueBehavior.getOnFragmentAnimationListener())
        return animation
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val animator = super.onCreateAnimator(transit, enter, nextAnim)
        animator?.addListener(featureCueBehavior.getOnFragmentAnimatorListener())
        return animator
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A state restore resets the query count type, so a stale value is not logged after
            // recreation.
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
        // The application context is used so the same LocalBroadcastManager instance is reached no
        // matter which context registered the receiver.
        LocalBroadcastManager.getInstance(ContextRegistry.getApplicationContext()).unregisterReceiver(scrollToTopBehavior)
        super.onDetach()
    }

    override fun onStop() {
       // These flags make the next onResume treat the return as coming back to this screen and
       // allow the screen view to be logged again.
       fromBackStack = true
       screenViewLogged = false
       super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // fromBackStack is set in onStop, so this block runs only when the fragment resumes after
        // having been stopped, not on its first resume.
        if (fromBackStack) {
            val isSimilarDialogShown = similarProductListDialog?.isVisible ?: false
            // The screen view is logged only when there is no backfill data, the empty view is
            // GONE and the similar-products sheet is not visible. An INVISIBLE empty view with no
            // backfill data logs nothing. Any backfill entry, or a VISIBLE empty view, logs an
            // empty view instead.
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
     * Drops the listeners and loader passed in through the Builder, so the fragment no longer
     * holds references to them after destruction.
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

    override fun onDestroyView() {
        // dialogBox is assigned in onViewCreated, so this assumes the view was created.
        if (dialogBox.isShowing) {
            dialogBox.dismiss()
        }
        similarProductListDialog?.let {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
            }
        }
        // Pending tasks are cancelled before the adapter is destroyed. The adapter is then
        // detached so the RecyclerView no longer references it once the view is gone.
        cancelAllTask()
        adapter.destroy()
        recyclerView.clearOnScrollListeners()
        recyclerView.adapter = null
        super.onDestroyView()
    }

    fun openProductFeature(product: MNCProduct) {
        // Showing a dialog after state is saved would throw IllegalStateException, so both
        // fragment managers are checked before the dialog is shown.
        if (childFragmentManager.isStateSaved) return
        val isGridView = displayMode == MNCDisplayMode.Grid
        val showCompareAction = if (isGridView) {
            theme.gridItemTheme.showCompareAction
        } else {
            theme.listItemTheme.showCompareAction
        }
        // The compare button is enabled only when both the item theme for the current display mode
        // and the ui spec allow it.
        val showCompareActionBySpec = conditionData.uiSpec.showCompareAction
        val mncProductFeatureFragment =
            MNCProductFeatureFragment.Builder().setProduct(product)
                .setEnableCompareButton(showCompareAction && showCompareActionBySpec).build()
        if (!requireFragmentManager().isStateSaved) {
            mncProductFeatureFragment.show(requireFragmentManager(), "MNCProductFeatureFragment")
        }
    }

    override fun onFilterClicked(view: View, filterTitle: String) {
        if (view.id == R.id.ymnc_filter_bar_display_mode) {
            toggleDisplayMode()
        } else if (!TextUtils.isEmpty(filterTitle)) {
            tracker?.logFilterClicked(conditionData, filterTitle)
        }
    }

    override fun onFiltersConfirmed(filterType: MNCFilterType, filterSet: MNCUiFilterSet) {
        // The new filters must be copied into conditionData first, because the filter bar, the
        // refresh and the listeners below all read conditionData.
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

        // The query count type is reset after each confirmed filter change. Only Attribute, Filter
        // and Cluster confirmations are tracked.
        queryCountTypeForLog = MNCQueryCountType.None
        when (filterType) {
            MNCFilterType.Attribute,
            MNCFilterType.Filter,
            MNCFilterType.Cluster -> tracker.logFiltersConfirmed(conditionData, filterType, filterSet)
            else -> {}
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // The icon reflects the current display mode. The switcher is hidden when the ui spec
        // disables it. The cached item becomes null when the menu has no such entry.
        val item = menu?.findItem(R.id.ymnc_menu_srp_browse_mode)?.also {
            setMenuIconByDisplayMode(it, adapter.displayMode == MNCDisplayMode.List)

            if (!conditionData.uiSpec.isShowDisplaySwitcher) {
                it.isVisible = false
            }
        }
        browseModeMenuItem = item
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ymnc_menu_srp_browse_mode -> {
                toggleDisplayMode()
                // Returning true consumes the selection, so it is not passed on to other handlers.
                return true
            }
            else -> false
        }
    }

    override fun onMoreButtonClicked(product: MNCProduct, action: MNCMoreButtonAction) {
        if (action == MNCMoreButtonAction.Notify) {
            // Without a configured delegate, or if its call yields null, the product item page is
            // shown instead.
            MonocleEnvironment.config.moreButtonDelegate?.notifyReplenish(product)
                ?: searchPerformListener?.showProductItemPage(product)
        } else if (action == MNCMoreButtonAction.Similar) {
            openSimilarProductListDialog(product, false)
        }
        // Every more-button action is logged, including actions that neither branch handles.
        tracker.logMoreButtonClicked(conditionData, product, action)
    }

    internal fun openSimilarProductListDialog(product: MNCProduct, defaultExpanded: Boolean) {
        if (childFragmentManager.isStateSaved) return
        val fragment = MNCSimilarProductsFragment.Builder().setProduct(product)
            .setDisplayMode(adapter.displayMode)
            .setDefaultExpanded(defaultExpanded)
            .setEnableSheetBackgroundTopRounded(property.isEnableSheetBackgroundTopRounded)
            .setCustomTrackingParams(trackingParams)
            .build()
        // The reference is kept so onSimilarProductsEvent and onDestroyView can dismiss this sheet
        // later.
        similarProductListDialog = fragment
        fragment.setSearchPerformListener(onSimilarProductsEvent)
        fragment.show(childFragmentManager, MNCSimilarProductsFragment::class.java.simpleName)
    }

    companion object {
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

            /**
             * setSearchResult and setSearchConditionData must be called first; otherwise reading
             * their lateinit fields throws UninitializedPropertyAccessException.
             */
            fun build(): MNCSearchFragment {
                val mncSearchFragment = MNCSearchFragment()
                mncSearchFragment.searchResult = mSearchResult
                mncSearchFragment.conditionData = mSearchConditionData
                // This clears clusterFilters on the condition data object that was passed in, so
                // the caller's instance loses its cluster filters too.
                if (!mShowCluster) {
                    mncSearchFragment.conditionData.uiSpec.clusterFilters.clear()
                }
                mncSearchFragment.searchPerformListener = mSearchPerformListener
                mncSearchFragment.searchItemDecorator = mSearchItemDecorator
                mncSearchFragment.searchExtListener = mSearchExtListener
                // The click handler reads recyclerView when it is clicked, so it only works after
                // onViewCreated has assigned the view.
                mncSearchFragment.backToTopButtonOnClickListener = if (mEnableBackToTopButton) { View.OnClickListener{ mncSearchFragment.recyclerView.smoothScrollToPosition(0) } } else { null }
                mncSearchFragment.customTrackingParams = mCustomTrackingParams
                mncSearchFragment.extraFilters = mExtraFilters
                return mncSearchFragment
            }
        }
    }

    /**
     * This interface defines a listener for some event that happen on SearchFragment or actions
     * performed on Search Result page
     */
    interface IMNCSearchPerformListener {

        fun hijackOnItemClick(product: MNCProduct?): Boolean

        /**
         * The interface is called when showing [MNCProductItemFragment]
         *
         * @param product The data that will be shown on [MNCProductItemFragment]
         */
        fun showProductItemPage(product: MNCProduct)

        fun indicateProductItemRemovedFromCompare(product: MNCProduct)

        fun notifyExternalSearchRequested(query: String)

        /**
         * Notify host activity that the user interacted search condition
         *
         * @param conditionData The search condition
         */
        fun notifySearchConditionChanged(conditionData: MNCSearchConditionData)

        /**
         * Notify host activity that the user interacted sort option
         *
         * @param sort The sort type that the user selected
         */
        fun notifySortOptionChanged(sort: Sort)
    }
}
