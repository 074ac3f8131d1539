package com.yahoo.mobile.client.android.monocle.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderLongClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.CpProductAdapter
import com.yahoo.mobile.client.android.monocle.adapter.MNCProductImageAdapter
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CpProductsViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventBannerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolderV2
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchHistorySuggestionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCOtherPageType
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.model.createPageData
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackEventNameRule
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackEventUtils
import com.yahoo.mobile.client.android.monocle.tracking.TelemetryTracker
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.uimodel.setLimit
import com.yahoo.mobile.client.android.monocle.uimodel.setOffset
import com.yahoo.mobile.client.android.monocle.util.MNCDeepLinkUtils
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.view.CategorySelectBar
import com.yahoo.mobile.client.android.monocle.view.MNCLikeButton
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.OnFilterClickListener

/**
 * 搜索结果列表页面，用来展示商品的列表。
 */
class MNCSearchFragment : Fragment(),
        MNCFilterDialogFragment.OnFilterConfirmListener,
        OnFilterClickListener,
        MNCMoreButton.OnMoreButtonClickListener {
    // 展示用的适配器。
    internal lateinit var adapter: ProductListAdapter

    private lateinit var recyclerView: RecyclerView

    // 列表页面的过滤条件，如果在页面中对于筛选条件的调整会调整这里的值。
    internal lateinit var conditionData: MNCSearchConditionData

    /**
     * This flag is shared by paging and the backfill callbacks, which reset it when they finish.
     */
    private var isLoading = false

    private lateinit var property: MNCAppProperty

    private var searchResult: MNCSearchResult? = null

    internal var queryCountTypeForLog: MNCQueryCountType? = null

        private lateinit var trackingParams: MNCSearchTrackingParams

    // 后端返回的 Backfill 数据。
    internal var merchantBackfillData: MNCSearchResult? = null
    /**
     * Cross-property backfill results, keyed by backfill type as the response names them.
     */
    internal val cpBackfillProductData = mutableMapOf<String, MNCSearchResult>()
    // 网络通信相关部分。
    private var currentSearchProductRequest: MNCCancellableRequest? = null

    // 搜索事件的回调。主要用来展示其他页面。
    private var searchPerformListener: IMNCSearchPerformListener? = null
    // 搜索额外的回调。主要包括标签页变化、列表点击事件等一些回调项
    private var searchExtListener: IMNCSearchExtListener? = null

    //---- 页面相关的数据部分 ----
    private var offset = 0
    private var relatedKeywords: List<String>? = null

    private val loadingView: View
        get() = currentContainer.loadingView

    private val emptyView: MNCSearchEmptyView
        get() = currentContainer.emptyView

    private val overflowMenuBehavior: OverflowMenuBehavior
        get() {
            return currentContainer.overflowMenuBehavior
        }

    private val dataSource: IDataLoader<MNCSearchResult>
        get() {
            return MonocleEnvironment.getSearchDataSource(requireContext(), conditionData)
        }

    private var merchantOfferSrpDataLoadedListener: MNCSearchFragment.MerchantOfferSrpDataLoadedListener? = null
    private var merchantOfferCurrentRequest: MNCCancellableRequest? = null

    fun getMerchantOfferSrpDataLoadedListener(): MerchantOfferSrpDataLoadedListener? {
        return merchantOfferSrpDataLoadedListener
    }

    fun getMerchantOfferRequest(): MNCCancellableRequest? {
        return merchantOfferCurrentRequest
    }

    private lateinit var tracker: IMNCSrpTracker
    private var enableTelemetry = true

    private val onLoadMoreTriggered: () -> Unit = {
        if (!isLoading) {
            // Paging runs only while the adapter reports a nonzero total and the offset is still
            // below it.
            if (adapter.totalCount != 0 && offset < adapter.totalCount) {
                // The request is sent from a posted block, but isLoading is set to true right
                // away, so a second trigger before the block runs is dropped.
                recyclerView.post {
                    if (enableTelemetry) {
                        TelemetryTracker.startDurationEvent("search_query_response")
                    }

                    adapter.setLoadingMoreVisible(true)

                        // The page size of 20 must match the offset step in onLoadMoreFinished, or
                        // pages will overlap or skip items. Example: offset 40 asks for items 40
                        // to 59.
                        setLimit(conditionData, 20)
                        setOffset(conditionData, offset)

                    // The space id is copied from the tracking parameters before every page
                    // request.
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
     * On failure, or on success with a null result, the offset stays unchanged, so the next
     * trigger asks for the same page again.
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
                // The offset advances by the page size of 20 even when the page holds fewer
                // products or none. Example: with totalCount 45, pages start at 0, 20 and 40, and
                // after the third page the offset is 60, which ends paging.
                offset += 20
                if (!result.products.isEmpty()) {
                        adapter.appendDataWithNativeAds(result)
                }

                // Requiring a total of at least 1 keeps the global search button and bottom space
                // off an empty result.
                if (offset >= adapter.totalCount && 1 <= adapter.totalCount) {
                    displayGlobalSearchButton()
                    adapter.showBottomSpace()
                }
                // This replaces the keywords with the latest page's value, even when that value is
                // null.
                relatedKeywords = result.relatedKeywords
            }
        }
    }

    /**
     * 高级 Backfill 数据返回的回调。
     */
    private val onAdvancedBackfillLoaded: ResponseListener<Map<String, @JvmSuppressWildcards Any?>> = object : ResponseListener<Map<String, Any?>> {
        override fun onFailure(statusCode: Int, msg: String?) {
            if (!isValid(this@MNCSearchFragment)) {
                return
            }

            loadingView.visibility = View.GONE

            isLoading = false

            enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)

            displayEmptyViewForNoContent()

            tracker.logQueryCount(conditionData, null)
        }

        override fun onSuccess(result: Map<String, @JvmSuppressWildcards Any?>) {
            if (!isValid(this@MNCSearchFragment)) {
                return
            }

            loadingView.visibility = View.GONE

            isLoading = false

            if (result.isNotEmpty()) {
                // The cross-property map is emptied before it is refilled, so backfill types
                // absent from this response disappear.
                cpBackfillProductData.clear()

                result.keys.forEach { backfillType ->
                    val value = result[backfillType]
                    // The key merchant_backfill fills merchantBackfillData. Any other key with an
                    // MNCSearchResult value goes into the cross-property map under its own key.
                    // Values of other types are ignored.
                    if (backfillType == "merchant_backfill" && value is MNCSearchResult) {
                        merchantBackfillData = value
                    } else if (value is MNCSearchResult) {
                        cpBackfillProductData[backfillType] = value
                    }
                }

                // Cannot sticky
                enableStickyFilterBar(false)

                // backfillData, cpBackfillProductData -> SRP adapter
                adapter.setBackfillData(merchantBackfillData, cpBackfillProductData, conditionData, getTrackingParams())
                hideComparisonBar()

                // Log EmptyView
                tracker.logEmptyView(conditionData)
                // Showing backfill means the actual query found nothing, so the query count is
                // tagged NoResult.
                queryCountTypeForLog = MNCQueryCountType.NoResult
            } else {
                displayEmptyViewForNoContent()

                enableStickyFilterBar(conditionData.uiSpec.isShowFilterBar)
            }

            tracker.logQueryCount(conditionData, null)
        }
    }

    private val onEmptyViewActionClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // This is logged before the condition is changed, so the log records the status that
            // caused the empty view.
            tracker.logEmptyViewAction(conditionData, emptyView.statusCode)

            // 对于每种状态码，我们做一些修改
            when (emptyView.statusCode) {
                -5, -8 -> {
                    conditionData.filterSet.clearAll()
                    searchPerformListener?.notifySearchConditionChanged(conditionData)
                }
                -6 -> {
                    conditionData.seller = null
                    searchPerformListener?.notifySearchConditionChanged(conditionData)
                }
                -10, -7 -> {
                    conditionData.category = null
                    searchPerformListener?.notifySearchConditionChanged(conditionData)
                }
            }

            // 重新加载数据
            searchExtListener?.onDataReload(conditionData, emptyView.reloadReason)

            // 发出加载数据的请求。
            handleRefresh(false)
        }
    }

    private val onItemClicked = object : OnViewHolderClickListener {

        private fun handleCrossPropertyItemClick(event: ViewHolderEvent) {
            // The product comes from the clicked holder, or else from the outermost container
            // holder. Without a product, the click is ignored.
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

            // Items inside a cross-property carousel only open a deep link and are tracked
            // separately. They skip the product page logic below.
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
                overflowMenuBehavior.hideShowingMenu()
            }

            var targetType: String? = null

            // 商品页的详情页展示
            val nddGroupId = conditionData.nddGroupId

            // When the page is not already narrowed to a duplicate group and the item is a
            // duplicate, a new results page for its group opens instead of the product page. In
            // that case targetType stays null in the log.
            if (nddGroupId.isNullOrEmpty() && data.isDuplicateItem) {
                // The condition is cloned so this page's own condition keeps no group id.
                val newData = conditionData.clone()
                newData.nddGroupId = data.duplicateGroupId

                searchPerformListener?.showSearchPage(newData)
            } else {
                val destPageType = searchPerformListener?.showProductItemPage(data)
                targetType = MNCTrackEventUtils.getI13nTargetType(destPageType, data.property?.value ?: MonocleEnvironment.config.appProperty.name)
            }

            // 对外面消息支持
            searchExtListener?.onItemClicked(view, data, holder.adapterPosition)

            tracker.logItemClicked(conditionData, data, adapter.getProductPosition(holder.adapterPosition), targetType)
        }
    }

    private val onItemLongClicked = object : OnViewHolderLongClickListener {
        override fun onLongClicked(event: ViewHolderEvent): Boolean {
            // For nested holders, the outermost container decides. A carousel returns false, so
            // the long press is not consumed.
            val holder = (event.containerHolders.lastOrNull() ?: event.holder)

            if (holder is CpProductsViewHolder) {
                return false
            }

            if (holder is MNCItemViewHolder) { // 对于长按需要有 OverflowImageView
                val button = holder.overflowButton

                // The menu opens only when the item shows its overflow button. Returning true
                // consumes the long press.
                if (button?.visibility == View.VISIBLE) {
                    val product = getConfiguration(holder).data as? MNCProduct
                    if (product != null) {
                        // 设置 overflow 项目的位置。
                        overflowMenuBehavior.showMenuAt(holder.adapterPosition, product)

                        tracker.logItemLongClicked(conditionData, product, adapter.getProductPosition(holder.adapterPosition))
                        return true
                    }
                }
            }
            return false
        }
    }

    private val onCpButtonClicked = object : OnViewHolderClickListener {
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

    private val onCpProductsScrolled = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A swipe is logged when the carousel starts settling, not on every scroll frame.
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

    private val onQuestionnaireClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // close button
            if (event.view.id == R.id.ymnc_questionnaire_close) {
                // The questionnaire sits in the list as an MNCProduct whose id is questionnaire.
                // It is removed from the data first, then the change is notified at the same
                // index.
                val index = adapter.indexOfFirst { it is MNCProduct && it.id == "questionnaire" }

                if (index >= 0) {
                    adapter.remove(index)
                    adapter.notifyItemRemoved(index)
                }

                // Closing and clicking are both logged at position 0.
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

    private val onEventBannerClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder as? EventBannerViewHolder ?: return
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val mncEvent = product.events.firstOrNull() ?: return
            // The check or uncheck label below reads product.isSelected after onFiltersConfirmed,
            // not newSelectionState.
            val newSelectionState = !product.isSelected
            val targetFilter = conditionData.uiSpec.customFilterOptions.firstOrNull {
                it.value == mncEvent.filterValue
            } ?: return

            // The filter set is updated in place on the current condition through also, not on a
            // copy. onFiltersConfirmed then moves that set into a copied condition.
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

    private val onBackToGlobalClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // Inside a category or cluster only the category is dropped, otherwise only the
            // seller. The current condition is changed in place before the page is shown.
            if (conditionData.isInCategoryOrCluster) {
                conditionData.category = null
            } else {
                conditionData.seller = null
            }

            searchPerformListener?.showSearchPage(conditionData)
            tracker.logBackGlobalClicked(conditionData)
        }
    }

    private val onIntentDdClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            val intentNativeAds = product.intentNativeAds ?: return
            searchPerformListener?.let {
                val pageData = Bundle().apply {
                    // The page type is stored as an enum ordinal, so reordering MNCOtherPageType
                    // changes which page opens.
                    putInt("other_page_type", MNCOtherPageType.IntentDd.ordinal)
                    putParcelable("other_page_data", intentNativeAds)
                }
                val destPageType = it.showOtherPage(pageData)
                tracker.logIntentDdClicked(conditionData, intentNativeAds, adapter.getProductPosition(holder.adapterPosition),
                        MNCTrackEventUtils.getI13nTargetType(destPageType))
            }
        }
    }

    private val onCampaignDdClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val product = getConfiguration(holder).data as? MNCProduct ?: return
            // first() throws when the product has no campaigns. The cast below likewise needs the
            // adapter's search result to hold its campaigns as an ArrayList.
            val campaign = product.campaigns.first()
            val newConditionData = conditionData.clone().apply {
                this.campaign = campaign
                // A nonempty keyword drops category, cluster and categoryExtra, so the next page
                // searches by keyword with the default filters.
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
                    // The bundle keys are the simple class names, so renaming a class changes the
                    // key the receiving page must read.
                    putParcelable(newConditionData.javaClass.simpleName, newConditionData)
                    putParcelableArrayList(campaign.javaClass.simpleName, adapter.searchResult?.campaigns as ArrayList<out Parcelable>)
                })
            }
            searchPerformListener?.showOtherPage(pageData)
            tracker.logCampaignDdClicked(newConditionData, campaign, adapter.getProductPosition(holder.adapterPosition))
        }
    }

    private val onPromotionDdClicked = object : OnViewHolderClickListener {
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

    private val onEventDdClicked = object : OnViewHolderClickListener {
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

    private val onMerchantDdClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // This hard cast requires the listener to be attached only to MerchantDdViewHolder.
            // Any other holder throws.
            val holder = event.holder as MerchantDdViewHolder
            val seller = holder.merchant ?: return

            val view = event.view

            when (view.id) {
                R.id.ymnc_merchant_dd_like_button -> {
                    // The button's selected state is logged as the liked state.
                    tracker.logMerchantDdLiked(conditionData, seller, view.isSelected)
                }
                R.id.ymnc_merchant_dd_more_button -> {
                    val pageData = Bundle().apply {
                        putInt("other_page_type", MNCOtherPageType.MerchantDdSeeMore.ordinal)
                        // The other page gets a clone, so it cannot change this page's condition.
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

    private val onMerchantDdClickedV2 = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // This hard cast requires the listener to be attached only to MerchantDdViewHolderV2.
            // Apart from that, the handling matches the first version.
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

    private val onRelatedStoreDdClicked = object : OnViewHolderClickListener {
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

    private val onSmartCollectionDdClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val data = getConfiguration(holder).data as? MNCProduct ?: return
            val smartCollection = data.smartCollection ?: return

            val pageData = createPageData(smartCollection, event.view.id, conditionData)

            searchPerformListener?.let {
                val bundle = Bundle()
                bundle.putInt("other_page_type", MNCOtherPageType.SmartCollectionDd.ordinal)
                bundle.putParcelable("other_page_data", pageData)
                it.showOtherPage(bundle)
            }

            tracker.logSmartCollectionDdClicked(conditionData, smartCollection, adapter.getProductPosition(holder.adapterPosition))
        }
    }

    private val onKeywordDdItemClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val keyword = getConfiguration(holder).data as? String ?: return

            // 构建新的 SearchConditionData，然后将它传递到下一个用户看到的界面
            val newSearchConditionData = conditionData.clone()
            newSearchConditionData.keyword = keyword

            // 跳转到下一个 SRP。
            searchPerformListener?.showSearchPage(newSearchConditionData)

            // The first container holder must be a KeywordDdViewHolder. first() throws on an empty
            // list, and the cast throws on any other type.
            tracker.logKeywordDdClicked(newSearchConditionData, keyword, holder.adapterPosition, event.containerHolders.first().let { (it as KeywordDdViewHolder).keywordCount })
        }
    }

    private val onKeywordDdImageSearchEntranceClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // 跳转到 Image Search Page
            searchPerformListener?.showImageSearchPage(conditionData)

            tracker.logKeywordDdImageSearchEntranceClicked(conditionData, event.holder.adapterPosition, event.containerHolders.first().let { (it as KeywordDdViewHolder).keywordCount })
        }
    }

    private val onAttributeDdItemClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            val holder = event.holder
            val filter = getConfiguration(holder).data as? MNCUiFilter ?: return

            // 构建新的 SearchConditionData，然后将它传递到下一个用户看到的界面
            val newSearchConditionData = conditionData.clone().apply {
                this.filterSet.updateFilter(filter, true)
            }

            // 跳转到下一个 SRP。
            searchPerformListener?.showSearchPage(newSearchConditionData)

            // The first container holder must be an AttributeDdViewHolder to supply the attribute
            // count.
            tracker.logAttributeDdClicked(newSearchConditionData, filter, holder.adapterPosition, event.containerHolders.first().let { (it as AttributeDdViewHolder).attributeCount })
        }
    }

    private val onAttributeDdImageSearchEntranceClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // 跳转到 Image Search Page
            searchPerformListener?.showImageSearchPage(conditionData)

            tracker.logAttributeDdImageSearchEntranceClicked(conditionData, event.holder.adapterPosition, event.containerHolders.first().let { (it as AttributeDdViewHolder).attributeCount })
        }
    }

    private val onProductImageScrolled = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val adapter = recyclerView.adapter as? MNCProductImageAdapter ?: return
            val product = adapter.product ?: return
            // Only the idle state is logged, so a swipe through the images is recorded once when
            // it stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                tracker.logProductImageSwipeIdle(conditionData, product)
            }
        }
    }

    private val onEmptyViewReportButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val reportFormUrl = property.emptyViewReportFormUrl
            // Without a configured report form URL, the button does nothing.
            if (reportFormUrl.isNullOrEmpty()) return

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(reportFormUrl))
            startActivity(intent)
        }
    }

    private val onCategoryButtonClicked = object : CategorySelectBar.OnCategoryButtonClickListener {
        override fun onCategoryButtonClicked(category: MNCCategory?) {

            // A null category means no specific category was picked, so the category dialog opens
            // instead.
            if (category != null) {
                updateCategoryAndShowSRP(category, MNCSearchConditionData.SrpEntry.CategoryNarrowDown)
            } else {
                showCategoryDialog()
            }

            tracker.logCategoryClicked(conditionData, category)
        }
    }

    private val onSimilarProductsEvent = object : MNCSimilarProductsFragment.IMNCSearchPerformListener {
        // The similar-products condition is ignored, and this page's search condition is used.
        override fun showImageSearchPage(conditionData: MNCSimilarProductsConditionData) {
            // 使用当前搜索页的条件打开图片搜索页
            searchPerformListener?.showImageSearchPage(this@MNCSearchFragment.conditionData)
        }

        override fun showProductItemPage(product: MNCProduct) {
            searchPerformListener?.showProductItemPage(product)
        }
    }

    interface MerchantOfferSrpDataLoadedListener {
        fun onLoaded(result : MNCSearchResult?)
        fun onFailure()
    }

    inner class MerchantOfferSrpDataLoadedListenerImpl : MerchantOfferSrpDataLoadedListener {

        override fun onLoaded(result : MNCSearchResult?) {
            // The adapter is cleared on every outcome. A null result takes the else branch and is
            // handed to the adapter as null.
            adapter.clear()

            if (result?.products?.isEmpty() == true) {
                loadingView.visibility = View.GONE
                displayEmptyViewForNoContent()
            } else {
                emptyView.visibility = View.GONE
                adapter.appendMerchantOfferProductData(result)
            }
        }

        override fun onFailure() {
            adapter.clear()

            loadingView.visibility = View.GONE
            displayEmptyViewForNoContent()
        }
    }

    //------------------------------------------------------
    // 以下是用来监听事件的函数。
    //------------------------------------------------------

    override fun onFilterClicked(key: MNCFilterType, filter: MNCStyledFilter?) {
    }

    /**
     * Removing the drawable and the click handling leaves the button usable only once.
     */
    override fun onMoreButtonClicked(view: View) {
        (view as? TextView)?.setCompoundDrawablesRelative(null, null, null, null)

        // 同时为我们按钮的点击做一些处理，比如禁用。
        view.isClickable = false
    }

    /**
     * 页面被选到时通知外部。
     */
    fun onSearchFragmentSelected(isInLandingPage: Boolean) {

        // 通知外部数据更新了。
        searchExtListener?.onSearchFragmentSelected(isInLandingPage)
    }

    override fun onFiltersConfirmed(type: MNCFilterType?, filterSet: MNCUiFilterSet) {
        // Telemetry is turned off once filters change, so later load-more responses are not timed.
        // Nothing in this class sets it back to true.
        enableTelemetry = false

        // This works on a copy with invalid filters dropped, then swaps in the confirmed filter
        // set and clears isCleared, so the old condition object is left unchanged.
        conditionData = conditionData.copyDiscardInvalidFilters().apply {
            this.filterSet = filterSet
            isCleared = false
        }

        // The previous search page's condition also gets the new filters, as its own copy, unless
        // its config sets ignoreLastFilter.
        conditionData.previousSearchPageData?.let {
            if (!it.config.ignoreLastFilter) {
                it.conditionData = conditionData.copyDiscardInvalidFilters()
            }
        }

        // This is set before the refresh so the refresh is counted as a filter selection.
        queryCountTypeForLog = MNCQueryCountType.SelectFilter

        searchPerformListener?.notifySearchConditionChanged(conditionData)

        handleRefresh(fromTab = true)
    }

    /**
     * The query count type is set after the category update, and it is set even when the category
     * is null.
     */
    override fun onCategorySelected(category: MNCCategory?) {
        category?.let {
            updateCategoryAndShowSRP(category = it, srpEntry = MNCSearchConditionData.SrpEntry.Tab)
        }

        queryCountTypeForLog = MNCQueryCountType.SelectCategory
    }

    override fun onIconClicked(view: View, name: CharSequence?) {
    }

    override fun onActiveTagClicked(view: View, filter: MNCStyledFilter) {
    }
}
