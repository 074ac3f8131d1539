package com.yahoo.mobile.client.android.monocle.fragment

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.yahoo.mobile.client.android.libs.planeswalker.listing.childOf
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.adapter.CpSeeMoreViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdImageSearchEntranceGridViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdImageSearchEntranceListViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CampaignDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CpProductsViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventBannerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdImageSearchEntranceGridViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdImageSearchEntranceListViewHolder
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
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterChangedExceptSortType
import com.yahoo.mobile.client.android.monocle.view.AttributeDdItemViewHolder
import com.yahoo.mobile.client.android.monocle.view.KeywordDdItemViewHolder
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView
import com.yahoo.mobile.client.android.monocle.view.MNCFloatingCompareBanner
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCIntentDdPresenter

class MNCSearchFragment : Fragment(), MNCFilterDialogFragment.OnFilterConfirmListener, OnFilterClickListener, MNCMoreButton.OnMoreButtonClickListener {

    companion object {
        /**
         * Event names passed to onDataReload so the listener can tell a first display from a
         * pull-to-refresh.
         */
        private const val EVENT_FIRST_DISPLAY = "first_display"
        private const val EVENT_PULL_TO_REFRESH = "pull_to_refresh"
    }

    private lateinit var property: MNCAppProperty
    private lateinit var theme: MNCTheme
    private lateinit var dataSource: MNCSrpDataSource
    private lateinit var tracker: IMNCSrpTracker
    lateinit var adapter: ProductListAdapter
    internal lateinit var conditionData: MNCSearchConditionData

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: MNCEmptyView
    /**
     * Kept so the error view can be shown again when the view is recreated after a failed load.
     */
    private var errorStatusCode: Int = 0

    private var floatingComparisonBottomSheet: MNCFloatingCompareBanner? = null
    /**
     * Cross-property backfill results, keyed by string; any entry makes a reused view show the
     * results even when the total count is 0.
     */
    private val cpBackfillProductData: MutableMap<String, MNCSearchResult> = mutableMapOf()

    private var searchExtListener: IMNCSearchExtListener? = null
    private var searchItemDecorator: IMNCSearchItemDecorator? = null
    private var customIntentDdPresenter: IMNCIntentDdPresenter? = null

    /*
    List Click Listeners
     */
    private val onItemClicked = OnItemClickedListener()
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
    private val onEmptyViewReportButtonClicked = View.OnClickListener {
    }
    private val onCategoryButtonClicked = OnCategoryButtonClickedListener()

    private fun setupRecyclerViewAndAdapter() {
        // The adapter outlives the view, so only the first setup creates it and loads data; later
        // setups reuse the adapter's results and redraw the matching state.
        if (!::adapter.isInitialized) {
            emptyView.visibility = View.GONE

            adapter = ProductListAdapter(property, theme, dataSource, tracker)
            // The default filter is applied before the reload is reported and the refresh starts,
            // so both see the same conditions.
            setupDefaultFilter()
            searchExtListener?.onDataReload(conditionData, EVENT_FIRST_DISPLAY)
            // False marks the first load; pull-to-refresh passes true.
            handleRefresh(false)
        } else {
            when {
                // A total count of -1 marks a failed load, so the error view is shown again with
                // the saved status code.
                adapter.totalCount == -1 -> displayEmptyViewForError(errorStatusCode)
                // Backfill data is checked before the zero-count case, so a search with no results
                // but with backfilled products still shows content instead of the empty view.
                cpBackfillProductData.isNotEmpty() -> handleDataFromBack()
                adapter.totalCount == 0 -> displayEmptyViewForNoContent()
                else -> handleDataFromBack()
            }

            // Rebuilds the options menu for the restored results, since the view was recreated.
            requireActivity().invalidateOptionsMenu()
            updateFilterBar()
            enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)
        }

        // Set Adapter listeners
        adapter.customIntentDdPresenter = customIntentDdPresenter
        adapter.searchExtListener = searchExtListener
        adapter.searchItemDecorator = searchItemDecorator
        adapter.onCategoryButtonClickListener = onCategoryButtonClicked
        adapter.onCategoryBarSwipeListener = buildCategoryBarSwipeListener()
        adapter.setMoreButtonClickListener(this)
        adapter.setOnFilterConfirmListener(this)
        adapter.setOnImageScrollListener(onProductImageScrolled)
        adapter.setOnEmptyViewReportButtonClickListener(onEmptyViewReportButtonClicked)
        adapter.setOnCpProductsScrollListener(onCpProductsScrolled)
        adapter.eventHub {
            // Item holders and product image holders share the same click and long-click handlers.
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
            // All four smart collection layouts share one handler.
            setOnClickListener(SmartCollectionDd1xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(SmartCollectionDd2xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(SmartCollectionDd3xViewHolder::class.java, onSmartCollectionDdClicked)
            setOnClickListener(SmartCollectionDd4xViewHolder::class.java, onSmartCollectionDdClicked)
            // The products row and its see-more cell share one handler.
            setOnClickListener(CpProductsViewHolder::class.java, onCpButtonClicked)
            setOnClickListener(CpSeeMoreViewHolder::class.java, onCpButtonClicked)
            setOnClickListener(QuestionnaireViewHolder::class.java, onQuestionnaireClicked)
            setOnClickListener(AttributeDdImageSearchEntranceGridViewHolder::class.java, onAttributeDdImageSearchEntranceClicked)
            setOnClickListener(AttributeDdImageSearchEntranceListViewHolder::class.java, onAttributeDdImageSearchEntranceClicked)
            setOnClickListener(KeywordDdImageSearchEntranceGridViewHolder::class.java, onKeywordDdImageSearchEntranceClicked)
            setOnClickListener(KeywordDdImageSearchEntranceListViewHolder::class.java, onKeywordDdImageSearchEntranceClicked)
        }

        // The layout manager is set before the adapter is attached.
        setLayoutManager()
        // Disables item change animations for this list.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }

    private fun setupSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh clears the query count type before reloading, so this refresh is
            // logged with None.
            setQueryCountTypeForLog(MNCQueryCountType.None)
            searchExtListener?.onDataReload(conditionData, EVENT_PULL_TO_REFRESH)
            handleRefresh(true)
        }
        swipeRefreshLayout.setColorSchemeColors(theme.linkColor)
    }

    /**
     * Always false when the global config turns it off. Otherwise a backfill of 1 turns it on
     * regardless of conditions, -1 needs a keyword search outside a store or seller, with no
     * campaign and no filter change other than sort, and any other value turns it off.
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
     * Unlike cross-property backfill, a backfill of 1 does not bypass the conditions: any value
     * but 0 passes, and a keyword search outside a store or seller, with no campaign and no filter
     * change other than sort, is still required.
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
     * Only shows the bar when products are queued for comparison; it never hides it, and does
     * nothing while the bar is null.
     */
    private fun showComparisonBar() {
        if (!MNCProductsComparisonManager.isEmpty) {
            floatingComparisonBottomSheet?.visibility = View.VISIBLE
        }
    }
}
