/*
 * Turns one search result, or one set of backfill results, into a flat RecyclerView list in which
 * every row is an MNCProduct whose id string picks its view type. setSearchResultData and
 * setBackfillData each start with clearData, then append generated header or backfill rows, and
 * setSearchResultData then adds products mixed with ads from SrpAdsAllocator. getItemViewType maps
 * each row id to a type, onCreateViewHolder builds the matching holder, and onBindViewHolder binds
 * it, logs an impression through the tracker and tells the search extension listener. The counters
 * nonProductItemCount, reservedSlotCount and productStartIndex are zeroed by clearData and raised
 * by each generator, so positions and product counts are only right when rows are added through
 * these methods. Listeners are attached to holders when their views attach and removed on detach,
 * and scroll state of cross-property rows is saved by adapter position on recycle and handed back
 * on the next bind.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.payload.MNCPayloadUpdateOverflowMenu
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeSelectorViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.BackfillViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.BottomSpaceViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CampaignDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CategorySelectorViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CouponDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CpHeaderViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CpProductsViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.DividerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventBannerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCGridItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCIntentDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCListItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolderV2
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.PromotionDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.QuestionnaireViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.RelatedStoreDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SectionTitleViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SellerBackGlobalViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd1xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd2xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd3xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd4xViewHolder
import com.yahoo.mobile.client.android.monocle.ads.SrpAdsAllocator
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.fragment.MNCFilterDialogFragment
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchExtListener
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.MNCSrpDataSource
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.view.CategorySelectBar
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCOverflowMenuEventListener
import com.yahoo.mobile.client.android.monocle.view.listener.OnCategorySelectorSwipeListener
import com.yahoo.mobile.client.android.monocle.view.presenter.IMNCIntentDdPresenter
import com.yahoo.mobile.client.android.monocle.view.presenter.MNCIntentDdPresenters
import hugo.weaving.DebugLog
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * The property passed in decides the questionnaire rule and the category-bar rule, theme is shared
 * with the loading-more base class, the holder builder and the item setter, dataSource is only
 * handed to the attribute selector row, and tracker receives every display log.
 */
class ProductListAdapter(
    private val property: MNCAppProperty,
    private val theme: MNCTheme,
    private val dataSource: MNCSrpDataSource,
    private val tracker: IMNCSrpTracker
) : LoadingMoreAdapter(theme) {

    /**
     * Values 0 and 1 are used by the base class for the loading-more row and the plain product
     * row, so these types start at 2. getItemId returns the type number itself as the id of every
     * non-product row.
     */
    companion object {
        const val VIEW_TYPE_CATEGORY_BAR = 2
        const val VIEW_TYPE_MERCHANT_DD = 5
        const val VIEW_TYPE_BACKFILL = 6
        const val VIEW_TYPE_SELLER_GLOBAL_BUTTON = 8
        const val VIEW_TYPE_CAMPAIGN_DD = 9
        const val VIEW_TYPE_SECTION_TITLE = 10
        const val VIEW_TYPE_DIVIDER = 11
        const val VIEW_TYPE_BOTTOM_SPACE = 12
        const val VIEW_TYPE_QUESTIONNAIRE = 13
        const val VIEW_TYPE_ATTRIBUTE_SELECTOR = 14
        const val VIEW_TYPE_PROMOTION_DD = 15
        const val VIEW_TYPE_EVENT_BANNER = 16
        const val VIEW_TYPE_INTENT_DD = 17
        const val VIEW_TYPE_RELATED_STORE_DD = 18
        const val VIEW_TYPE_MOTOR_EXPRESS_TAG = 19
        /**
         * Smart Collection
         * */
        const val VIEW_TYPE_SMART_COLLECTION_DD_1 = 20
        /**
         * Types 20 to 23 are chosen by the number of theme sets in a smart collection when smart
         * collections are enabled.
         */
        const val VIEW_TYPE_SMART_COLLECTION_DD_2 = 21
        const val VIEW_TYPE_SMART_COLLECTION_DD_3 = 22
        const val VIEW_TYPE_SMART_COLLECTION_DD_4 = 23
        const val VIEW_TYPE_KEYWORD_DD = 24
        /**
         * CPB
         * */
        const val VIEW_TYPE_CPB_HEADER = 25
        /**
         * Both CPB rows are only produced by generateBackfillProducts.
         */
        const val VIEW_TYPE_CPB_PRODUCTS = 26
        /**
         * Coupon / Attribute
         * */
        const val VIEW_TYPE_COUPON_DD = 27
        /**
         * Coupon and attribute rows are bound with displayMode except the attribute row, which is
         * created without it.
         */
        const val VIEW_TYPE_ATTRIBUTE_DD = 28
        const val VIEW_TYPE_EVENT_DD = 29
        /**
         * Product ID for item mapping.
         * */
        const val PRODUCT_ID_EVENT_DD = "event_dd"
        /**
         * These strings are the same values that getItemViewType matches as literals, so a row
         * built with one of them gets the matching view type.
         */
        const val PRODUCT_ID_PROMOTION_DD = "promotion_dd"
        const val PRODUCT_ID_CAMPAIGN_DD = "campaign_dd"
        const val PRODUCT_ID_SMART_COLLECTION_DD = "smart_collection_dd"
        const val PRODUCT_ID_RELATED_STORE_DD = "related_store_dd"
        const val PRODUCT_ID_QUESTIONNAIRE = "questionnaire"
        const val PRODUCT_ID_KEYWORD_DD = "keyword_dd"
        const val PRODUCT_ID_COUPON_DD = "coupon_dd"
        const val PRODUCT_ID_ATTRIBUTE_DD = "attribute_dd"
        const val PRODUCT_ID_INTENT_DD = "intent_dd"
    }

    /**
     * Set from outside through setTotalCount and reset to 0 by notifyLoadMoreStarted; clearData
     * leaves it as is.
     */
    private var totalCount = 0
    /**
     * Number of header rows before the first product, set only by generateHeaders.
     * getProductPosition subtracts it, so with 3 headers adapter position 5 is product position 2.
     */
    var productStartIndex = 0
        private set

    /**
     * Holds the result from setSearchResultData; clearData sets it to null, so after
     * setBackfillData no search-result header can be shown.
     */
    private var searchResult: MNCSearchResult? = null
    private var merchantSearchResult: MNCSearchResult? = null
    /**
     * Keyed by MNCAppProperty.name, which is how both generateBackfillProducts and the
     * CpProductsViewHolder bind look entries up.
     */
    private var crossPropertyBackfillData: Map<String, MNCSearchResult>? = null

    /**
     * Only read when binding the backfill-reason row; clearData does not reset it.
     */
    private var originalCondition: MNCSearchConditionData? = null
    var displayMode: MNCDisplayMode = MNCDisplayMode.Grid
    /**
     * onBindViewHolder binds nothing while this is null, and onCreateViewHolder throws for any row
     * but the loading one, so it must be set before the list is laid out. clearData keeps it.
     */
    private var currentCondition: MNCSearchConditionData? = null

    /**
     * onBindViewHolder also returns early while this is null.
     */
    private var trackingParams: MNCTrackingParams? = null

    private var categoryButtonClickListener: CategorySelectBar.OnCategoryButtonClickListener? = null
    private var categoryBarSwipeListener: OnCategorySelectorSwipeListener? = null

    /**
     * Keyed by adapter position: filled when a CpProductsViewHolder is recycled, taken out once by
     * the next bind at that position, and emptied by clearData.
     */
    private val savedViewStates: MutableMap<Int, Parcelable> = mutableMapOf()
    /**
     * Grid holders currently attached that show a dynamic ad while the condition's UI spec allows
     * dynamic ads, exposed read-only as adsViewHolders.
     */
    private val adsViewHolderList: MutableList<MNCGridItemViewHolder> = mutableListOf()

    /**
     * Counts rows that are not organic products: headers, ads, backfill rows, the store global
     * button and the bottom space. getProductItemCount subtracts it from itemCount.
     */
    private var nonProductItemCount = 0
    /**
     * Raised by 2 for every header, backfill, global-button or bottom-space row and by the ad
     * count for each ads page.
     */
    private var reservedSlotCount = 0
    /**
     * Held weakly, so these two objects can be collected while the adapter lives; readers call
     * get() and handle null.
     */
    private var searchExtListenerRef: WeakReference<IMNCSearchExtListener>? = null
    private var searchItemDecoratorRef: WeakReference<IMNCSearchItemDecorator>? = null
    private var moreButtonClickListener: MNCMoreButton.OnMoreButtonClickListener? = null
    private var filterConfirmListener: MNCFilterDialogFragment.OnFilterConfirmListener? = null
    private var overflowMenuEventListener: IMNCOverflowMenuEventListener? = null
    private var imageScrollListener: RecyclerView.OnScrollListener? = null
    private var emptyViewReportClickListener: View.OnClickListener? = null
    private var cpProductsScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * setCustomIntentDdPresenter falls back to this default when given null.
     */
    private var intentDdPresenter: IMNCIntentDdPresenter = MNCIntentDdPresenters.Default

    /**
     * Passed as the random seed when binding merchant DD rows; it only changes in
     * notifyLoadMoreStarted, so rebinding within one load reuses the same seed.
     */
    private var loadStartTime: Long = System.currentTimeMillis()

    private val viewHolderBuilder = ViewHolderBuilder(theme)

    private val itemSetter = ItemSetter(property, theme)

    /**
     * The allocator reads the campaign flag once, when the adapter is built.
     */
    private val configManager = MNCConfigManager.getInstance()
    private val adsAllocator = SrpAdsAllocator(property, configManager.isEnableCampaign)

    init {
        // Stable ids come from getItemId below.
        setHasStableIds(true)
    }

    /**
     * Smart Collection
     * */
    private var smartCollectionEnabled: Boolean = false

    /**
     * Returns null when there is no condition or result. With no cross-store promotion id, or when
     * searching inside a seller, the banner wraps the first event that is both event-tagged and
     * activated, or is null if none is; otherwise it wraps a synthetic cross_store_promotion event
     * tagged with the promotion id. In both cases the row is marked selected when the current
     * filter set already holds that filter.
     */
    private fun createEventBanner(): MNCProduct? {
        val condition = currentCondition ?: return null
        val result = searchResult ?: return null

        val storePromotionId = result.crossStorePromotionWeightZero

        // A seller condition uses the event list even when a promotion id exists.
        return if (storePromotionId.isNullOrEmpty() || condition.hasSeller) {
            result.events.firstOrNull { it.isEventTagging && it.isActivated }?.let {
                val hasCustom = condition.filterSet.hasCustom(it.filterValue)
                MNCProduct.buildProduct {
                    id = "event_banner"
                    setEvents(listOf(it))
                    setIsSelected(hasCustom)
                }
            }
        } else {
            // Here the promotion id itself is the filter value checked against the filter set.
            val hasCustom = condition.filterSet.hasCustom(storePromotionId)
            val event = MNCEvent.buildEvent {
                type = "cross_store_promotion"
                tag = storePromotionId
            }
            MNCProduct.buildProduct {
                id = "event_banner"
                setEvents(listOf(event))
                setIsSelected(hasCustom)
            }
        }
    }

    /**
     * Counts distinct ids among MNCProduct rows, so repeated ids count once: a backfill list with
     * both a seller title and a cross-property title has two related_merchant rows that add 1, and
     * the loading row is skipped because it is not an MNCProduct.
     */
    @VisibleForTesting
    val uniqueItemCount: Int
        get() = this.filterIsInstance<MNCProduct>().map { it.id }.toSet().size

    /**
     * The loading row is hidden before oldSize is read, so the inserted range starts at the index
     * the new items actually take after that call.
     */
    private fun appendData(newItems: List<MNCProduct>) {
        setLoadingMoreVisible(false)
        val oldSize = itemCount
        addAll(newItems)
        notifyItemRangeInserted(oldSize, newItems.size)
    }

    /**
     * Does nothing when no condition is set. The allocator returns the products with ads placed
     * among them plus the number of ads, and only the ads count as non-product rows: 20 products
     * and 2 ads append 22 rows and raise getProductItemCount by 20.
     */
    fun appendDataWithNativeAds(searchResult: MNCSearchResult) {
        currentCondition?.let {
            val (newItems, adsCount) = adsAllocator.getProductsWithAds(it, searchResult)
            nonProductItemCount += adsCount
            reservedSlotCount += adsCount
            appendData(newItems)
        }
    }

    /**
     * Resets the rows, counters, saved states, allocation history and stored results, but keeps
     * the conditions, tracking params, total count and all listeners.
     */
    fun clearData() {
        savedViewStates.clear()
        adsAllocator.clearAllocationHistory()
        nonProductItemCount = 0
        reservedSlotCount = 0
        productStartIndex = 0
        crossPropertyBackfillData = null
        merchantSearchResult = null
        searchResult = null
        // The size is read before clear() so the removed range covers every old row.
        val oldSize = itemCount
        clear()
        notifyItemRangeRemoved(0, oldSize)
    }

    /**
     * Drops the listeners set through the category, search-extension, decorator, more-button and
     * overflow setters; the filter, image-scroll, report and CPB scroll listeners keep their
     * values.
     */
    fun destroy() {
        categoryButtonClickListener = null
        categoryBarSwipeListener = null
        searchExtListenerRef = null
        searchItemDecoratorRef = null
        moreButtonClickListener = null
        overflowMenuEventListener = null
    }

    /**
     * Builds rows in this order: one header if there is any backfill, then, for backfill sellers,
     * a section title and a merchant DD, then, for cross-property data, a section title and one
     * products row for each configured property that has data. Each row adds 1 to
     * nonProductItemCount and 2 to reservedSlotCount; sellers plus two properties with data give 6
     * rows, +6 and +12.
     */
    private fun generateBackfillProducts(): List<MNCProduct> {
        val backfillProducts = mutableListOf<MNCProduct>()

        val hasCrossPropertyBackfill = hasCrossPropertyBackfill()
        val hasBackfillSellers = hasBackfillSellers()

        // The cross-property header row is added even when only backfill sellers exist.
        if (hasCrossPropertyBackfill || hasBackfillSellers) {
            val header = MNCProduct.buildProduct {
                id = "cross_property_backfill_header"
            }
            backfillProducts.add(header)
            nonProductItemCount++
            reservedSlotCount += 2
        }

        // The merchant DD row here reuses the merchantDD id, so it gets the same view type and
        // bind path as the header merchant DD.
        if (hasBackfillSellers) {
            val relatedMerchant = MNCProduct.buildProduct {
                id = "related_merchant"
                description = com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string(
                    R.string.ymnc_backfill_related_merchants
                )
            }
            backfillProducts.add(relatedMerchant)
            nonProductItemCount++
            reservedSlotCount += 2

            val dd = MNCProduct.buildProduct {
                id = "merchantDD"
            }
            backfillProducts.add(dd)
            nonProductItemCount++
            reservedSlotCount += 2
        }

        // The section title uses the related_merchant id again, so both titles map to the
        // section-title view type and differ only in description.
        if (hasCrossPropertyBackfill) {
            val relatedMerchant = MNCProduct.buildProduct {
                id = "related_merchant"
                description = com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string(
                    R.string.ymnc_cross_property_backfill_products_title
                )
            }
            backfillProducts.add(relatedMerchant)
            nonProductItemCount++
            reservedSlotCount += 2

            // Follows the order of the configured CPB properties, and skips any property with no
            // entry in the data map.
            MonocleEnvironment.config.cpbProperties.forEach { property ->
                crossPropertyBackfillData?.get(property.name)?.let {
                    val cpBackfillProduct = MNCProduct.buildProduct {
                        id = "cross_property_backfill_products"
                        // The when has no else branch, so every MNCAppProperty value must be
                        // mapped here; the bind step turns the MNCProperty back into an app
                        // property to find the data again.
                        this.property = when (property) {
                            MNCAppProperty.Sas -> MNCProperty.Sas
                            MNCAppProperty.Auction -> MNCProperty.Auction
                            MNCAppProperty.Store -> MNCProperty.Store
                            MNCAppProperty.Yahoo -> MNCProperty.OneEc
                            MNCAppProperty.HkShopping -> MNCProperty.HkBrandStore
                            MNCAppProperty.HkAuction -> MNCProperty.HkAuction
                        }
                    }

                    backfillProducts.add(cpBackfillProduct)
                    nonProductItemCount++
                    reservedSlotCount += 2
                }
            }
        }

        return backfillProducts
    }

    /**
     * Headers come in this order: category selector, attribute selector, backfill notice, then
     * either the event banner or the merchant DD, then the questionnaire. Afterwards
     * nonProductItemCount is assigned, not added to, and productStartIndex equals the header
     * count, which relies on clearData having zeroed the counters just before.
     */
    private fun generateHeaders(): List<MNCProduct> {
        val headers = mutableListOf<MNCProduct>()
        val result = searchResult

        if (shouldShowCategorySelectorBar()) {
            val categoryBar = MNCProduct.buildProduct {
                id = "category_selector"
            }
            headers.add(categoryBar)
        }

        if (shouldShowAttributeSelector()) {
            val attributeSelector = MNCProduct.buildProduct {
                id = "attribute_selector"
            }
            headers.add(attributeSelector)
        }

        // Backfill
        if (result?.backFill?.isNotEmpty() == true) {
            val backfill = MNCProduct.buildProduct {
                id = "backfill"
            }
            headers.add(backfill)
        }

        // The banner is built even when the feature flag is off. The merchant DD is used only when
        // the banner is not shown, whether because the flag is off or because no banner could be
        // built, and store DDs exist.
        val eventBanner = createEventBanner()
        if (MNCConfigManager.isEnableEventBanner && eventBanner != null) {
            headers.add(eventBanner)
        } else if (hasStoreDds()) {
            val merchantDd = MNCProduct.buildProduct {
                id = "merchantDD"
            }
            headers.add(merchantDd)
        }

        if (shouldShowQuestionnaire()) {
            val questionnaire = MNCProduct.buildProduct {
                id = "questionnaire"
            }
            headers.add(questionnaire)
        }

        // With 4 headers this gives nonProductItemCount 4, reservedSlotCount +8 and
        // productStartIndex 4.
        nonProductItemCount = headers.size
        reservedSlotCount += nonProductItemCount * 2
        productStartIndex = nonProductItemCount

        return headers
    }

    private fun hasCrossPropertyBackfill(): Boolean {
        return crossPropertyBackfillData?.isNotEmpty() == true
    }

    private fun hasBackfillSellers(): Boolean {
        return merchantSearchResult?.sellers?.isNotEmpty() == true
    }

    /**
     * A null condition counts as not being in a store or seller, so only the presence of secondary
     * filters decides then.
     */
    private fun shouldShowAttributeSelector(): Boolean {
        return searchResult?.sndFilters?.isNotEmpty() == true && currentCondition?.isInStoreOrSeller != true
    }

    /**
     * No result hides the bar, while a result with no condition shows it. Otherwise the UI spec,
     * the property's filter-bar config and the absence of a cluster must all allow it before the
     * seller or non-seller rule is checked.
     */
    private fun shouldShowCategorySelectorBar(): Boolean {
        val result = searchResult ?: return false
        val condition = currentCondition ?: return true

        if (!condition.uiSpec.isShowCategorySelectorBar()) return false
        if (!property.filterBarConfig.shouldShowCategorySelector(condition)) return false
        if (condition.hasCluster) return false

        // Seller example: property Auction, no global custom categories, a target category that is
        // not seller-defined and three categories in the result gives true; the same with a
        // seller-defined target and no custom categories for it gives false.
        return if (condition.hasSeller) {
            val globalCustomCategories = result.customCategories
            if (property == MNCAppProperty.Sas && globalCustomCategories.isNotEmpty()) return true

            val targetCategory = condition.category
            val customCategories = result.getCustomCategories(targetCategory).orEmpty()
            // The two early returns apply only when the target category has no custom categories
            // of its own.
            if (customCategories.isEmpty()) {
                if (targetCategory?.isSellerDefined == true) return false

                if (globalCustomCategories.isNotEmpty()) return false
            }

            if (result.categories.isEmpty()) return false

            true
        } else {
            // Outside a seller, either category suggestions or categories are enough.
            val categorySuggestions = result.categorySuggestions
            val categories = result.categories
            categorySuggestions.isNotEmpty() || categories.isNotEmpty()
        }
    }

    private fun hasStoreDds(): Boolean {
        return searchResult?.storeDds?.isNotEmpty() == true
    }

    /**
     * Needs the SaS property, the feature enabled, a questionnaire config, no keyword, a category
     * or cluster in the condition, and the stored preference saying this config has not been
     * displayed yet.
     */
    private fun shouldShowQuestionnaire(): Boolean {
        val condition = currentCondition ?: return false
        val questionnaireConfig = configManager.getQuestionnaireConfig() ?: return false

        return property == MNCAppProperty.Sas
                && configManager.isEnableQuestionnaire() && condition.keyword.isNullOrEmpty()
                && condition.isInCategoryOrCluster && !PreferenceUtils.isQuestionnaireDisplayed(questionnaireConfig)
    }

    /**
     * Counts every row, including the loading row and all non-product rows.
     */
    override fun getItemCount(): Int {
        return size
    }

    /**
     * Rows that are not plain products use their view type number as id. A plain product uses the
     * hash of its item URL when it has one, otherwise the hash of its property followed by its id,
     * widened from Int to Long.
     */
    override fun getItemId(position: Int): Long {
        val itemViewType = getItemViewType(position)
        // 1 is the plain product view type
        if (itemViewType != VIEW_TYPE_ITEM) return itemViewType.toLong()

        // A row of product type that is not an MNCProduct falls back to the type number.
        val item = getItem(position) ?: return itemViewType.toLong()

        val key = "${item.property}${item.id}"
        val url = item.itemUrl

        val hasUrl = !url.isNullOrEmpty()
        val hashCode = if (hasUrl) url!!.hashCode() else key.hashCode()

        return hashCode.toLong()
    }

    /**
     * Out-of-range positions and rows that are neither loading data nor an MNCProduct give -1. Any
     * product id not listed below is a plain product row, including ads placed by the allocator
     * unless they carry one of these ids.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < 0 || itemCount <= position) return -1
        val item = get(position)

        // 0 is the loading-more view type
        if (item is LoadingMoreData) return VIEW_TYPE_LOADING_MORE

        val product = getItem(position) ?: return -1

        return when (product.id) {
            "event_banner" -> VIEW_TYPE_EVENT_BANNER
            "category_selector" -> VIEW_TYPE_CATEGORY_BAR
            "attribute_selector" -> VIEW_TYPE_ATTRIBUTE_SELECTOR
            "backfill" -> VIEW_TYPE_BACKFILL
            "related_merchant" -> VIEW_TYPE_SECTION_TITLE
            "merchantDD" -> VIEW_TYPE_MERCHANT_DD
            "seller_back_global" -> VIEW_TYPE_SELLER_GLOBAL_BUTTON
            "backfill_divider" -> VIEW_TYPE_DIVIDER
            "cross_property_backfill_header" -> VIEW_TYPE_CPB_HEADER
            "cross_property_backfill_products" -> VIEW_TYPE_CPB_PRODUCTS
            "questionnaire" -> VIEW_TYPE_QUESTIONNAIRE
            "bottom_space" -> VIEW_TYPE_BOTTOM_SPACE
            "promotion_dd" -> VIEW_TYPE_PROMOTION_DD
            "intent_dd" -> VIEW_TYPE_INTENT_DD
            "campaign_dd" -> VIEW_TYPE_CAMPAIGN_DD
            "smart_collection_dd" -> {
                // When enabled, 1, 2 or 3 theme sets pick the matching type and any other size, 0
                // or 5 for example, picks the 4x type; a row without a smart collection gives -1.
                // When disabled, every smart collection row uses the 1x type.
                if (smartCollectionEnabled) {
                    product.smartCollection?.let {
                        when (it.themeSets.size) {
                            1 -> VIEW_TYPE_SMART_COLLECTION_DD_1
                            2 -> VIEW_TYPE_SMART_COLLECTION_DD_2
                            3 -> VIEW_TYPE_SMART_COLLECTION_DD_3
                            else -> VIEW_TYPE_SMART_COLLECTION_DD_4
                        }
                    } ?: -1
                } else {
                    VIEW_TYPE_SMART_COLLECTION_DD_1
                }
            }
            "keyword_dd" -> VIEW_TYPE_KEYWORD_DD
            "related_store_dd" -> VIEW_TYPE_RELATED_STORE_DD
            "coupon_dd" -> VIEW_TYPE_COUPON_DD
            "attribute_dd" -> VIEW_TYPE_ATTRIBUTE_DD
            "event_dd" -> VIEW_TYPE_EVENT_DD
            else -> VIEW_TYPE_ITEM
        }
    }

    /**
     * Returns null instead of throwing for bad positions and for rows that are not MNCProduct,
     * such as the loading row.
     */
    fun getItem(position: Int): MNCProduct? {
        return if (position < 0 || itemCount <= position) null else get(position) as? MNCProduct
    }

    /**
     * Example: 3 headers, 20 products and 2 ads make 25 rows and nonProductItemCount 5, so this
     * returns 20.
     */
    fun getProductItemCount(): Int {
        return itemCount - nonProductItemCount
    }

    /**
     * Header positions clamp to 0; ads and other rows after the headers are not subtracted, so
     * they count toward the result.
     */
    fun getProductPosition(adapterPosition: Int): Int {
        return max(0, adapterPosition - productStartIndex)
    }

    fun getSearchResult(): MNCSearchResult? {
        return searchResult
    }

    fun getTotalCount(): Int {
        return totalCount
    }

    /**
     * Resets the total count and takes a new merchant DD seed for the next load.
     */
    fun notifyLoadMoreStarted() {
        totalCount = 0 // Reset total count
        loadStartTime = System.currentTimeMillis()
    }

    /**
     * Binds nothing when the condition, tracking params or an MNCProduct row is missing, which
     * includes the loading row. The item is first stored through setData so getConfiguration can
     * read it later, then the holder class picks the binding, and at the end notifyItemDisplayed
     * runs for every holder except merchant DD ones, which call it themselves right after binding.
     * Branches that exit with return skip that final call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val condition = currentCondition ?: return
        val params = trackingParams ?: return
        val item = getItem(position) ?: return

        // Planeswalker
        setData(holder, position, item)

        // The decorator is read through its weak reference and may be null once collected.
        if (holder is MNCGridItemViewHolder || holder is MNCListItemViewHolder) {
            val itemHolder = holder as MNCItemViewHolder
            val itemDecorator: IMNCSearchItemDecorator? = searchItemDecoratorRef?.get()
            itemSetter.bindProduct(itemHolder, item, condition, itemDecorator)

            // More button
            itemHolder.moreButton?.let {
                if (it.visibility == View.VISIBLE) {
                    it.setOnMoreButtonClickListener(moreButtonClickListener)
                }
            }

            // Throws IllegalArgumentException when no overflow listener is set, so
            // setOnOverflowClickListener must be called before product rows with similar products
            // are bound.
            if (condition.uiSpec.isShowSimilarProduct()) {
                itemSetter.bindOverflowMenu(
                    itemHolder,
                    item,
                    condition,
                    theme,
                    displayMode,
                    overflowMenuEventListener
                        ?: throw IllegalArgumentException("Required value was null.")
                )
            }

            // Tracking
            tracker.logItemDisplayed(condition, item, getProductPosition(position))
        } else if (holder is CategorySelectorViewHolder) {
            // A missing search result exits the whole bind here. restoreState brings back the bar
            // state that onViewRecycled saved.
            holder.bindTo(condition, searchResult ?: return)
            // Update selection from view state cache
            configuration.restoreState(holder)
        } else if (holder is AttributeSelectorViewHolder) {
            holder.bindTo(dataSource, condition, searchResult ?: return, params)
        } else if (holder is MerchantDdViewHolder) {
            // Merchant dd with products
            itemSetter.bindMerchantDd(
                holder = holder,
                conditionData = condition,
                searchResult = getSearchResult(),
                merchantBackfillResult = merchantSearchResult,
                randomSeed = loadStartTime
            )
            // Called right after binding so the merchant read by notifyItemDisplayed is already
            // set.
            notifyItemDisplayed(holder)

            // Tracking
            holder.merchant?.let { seller ->
                tracker.logMerchantDdDisplayed(condition, seller, getProductPosition(position))
            }
        } else if (holder is MerchantDdViewHolderV2) {
            // Merchant dd with products
            itemSetter.bindMerchantDd(
                holder = holder,
                conditionData = condition,
                searchResult = getSearchResult(),
                merchantBackfillResult = merchantSearchResult,
                randomSeed = loadStartTime
            )
            notifyItemDisplayed(holder)

            // Tracking
            holder.merchant?.let { seller ->
                tracker.logMerchantDdDisplayed(condition, seller, getProductPosition(position))
            }
        } else if (holder is BackfillViewHolder) {
            // The backfill reason needs the original condition; without it, or without a result,
            // the method exits before the display notice.
            val oldCondition = originalCondition ?: return
            val result = searchResult ?: return
            itemSetter.bindBackfillReason(
                holder = holder,
                originalConditionData = oldCondition,
                conditionData = condition,
                searchResult = result,
                cpBackfillProductData = crossPropertyBackfillData,
                merchantBackfillResult = merchantSearchResult
            )
        } else if (holder is SectionTitleViewHolder) {
            holder.bindTo(item.description)
        } else if (holder is CpProductsViewHolder) {
            // Rows without a property, or whose property has no app property, are not bound.
            val cpbProperty = item.property ?: return
            val appProperty = cpbProperty.appProperty ?: return

            // A missing entry is passed as null and also skips the display log below.
            val backfillData = crossPropertyBackfillData?.get(appProperty.name)
            holder.bindTo(condition, params, cpbProperty, backfillData, savedViewStates[holder.adapterPosition])
            // The saved state is removed after use, so it is applied once per recycle.
            savedViewStates.remove(holder.adapterPosition)

            // Tracking
            backfillData?.let {
                tracker.logCrossPropertyBackfillDisplayed(condition, appProperty)
            }
        } else if (holder is SellerBackGlobalViewHolder) {
            // item.description carries the total as a string, set in setStoreGlobalSearchData, and
            // both texts depend on whether the condition is in a category or cluster.
            val attributeResId = if (condition.isInCategoryOrCluster) {
                R.string.ymnc_store_backfill_with_category
            } else {
                R.string.ymnc_store_backfill_without_category
            }
            holder.globalResult.text = com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string(attributeResId, item.description)
            holder.backGlobalButton.text = if (condition.isInCategoryOrCluster) {
                com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string(R.string.ymnc_search_global_all_in_store)
            } else {
                com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string(R.string.ymnc_search_global_all)
            }
            holder.backGlobalButton.setTextColor(theme.linkColor)
        } else if (holder is CampaignDdViewHolder) {
            // first() throws on an empty list, so a campaign DD row must carry at least one
            // campaign; the same holds for promotion and event DD rows below.
            val campaign = item.campaigns.first() // Only show first MNCCampaign.
            itemSetter.bindCampaignDd(holder, campaign, displayMode)
            tracker.logCampaignDdDisplayed(condition, campaign, getProductPosition(position))
        } else if (holder is PromotionDdViewHolder) {
            val promotion = item.promotions.first()
            itemSetter.bindPromotionDd(holder, promotion, displayMode)
            tracker.logPromotionDisplayed(condition, promotion, getProductPosition(position))
        } else if (holder is EventDdViewHolder) {
            val event = item.events.first()
            itemSetter.bindEventDd(holder, event, displayMode)
            tracker.logEventDdDisplayed(condition, event, getProductPosition(position))
        } else if (holder is MNCIntentDdViewHolder) {
            // Rows without intent native ads are neither bound nor logged.
            item.intentNativeAds?.let { intentNativeAds ->
                intentDdPresenter.bindTo(holder, intentNativeAds, condition, displayMode)
                tracker.logIntentDdDisplayed(condition, intentNativeAds, getProductPosition(position))
            }
        } else if (holder is RelatedStoreDdViewHolder) {
            itemSetter.bindRelatedStoreDd(holder, item)
            item.extra?.seller?.let {
                tracker.logRelatedStoreDdDisplayed(condition, it, getProductPosition(position))
            }
        } else if (holder is QuestionnaireViewHolder) {
            // The config is passed as returned, even when null.
            holder.bindTo(configManager.getQuestionnaireConfig())
        } else if (holder is EventBannerViewHolder) {
            itemSetter.bindEventBanner(holder, item, theme, displayMode)
            // The filter text and checked flag are read from the holder after binding, so the bind
            // must come first.
            tracker.logEventDisplay(condition, holder.i13nFilterText, holder.i13nIsChecked)
        } else if (holder is SmartCollectionDd1xViewHolder
            || holder is SmartCollectionDd2xViewHolder
            || holder is SmartCollectionDd3xViewHolder
            || holder is SmartCollectionDd4xViewHolder
        ) {
            // The outer check covers all four classes, and each branch passes the holder with its
            // own smart-cast type.
            when (holder) {
                is SmartCollectionDd1xViewHolder -> itemSetter.bindSmartCollectionDd(holder, item)
                is SmartCollectionDd2xViewHolder -> itemSetter.bindSmartCollectionDd(holder, item)
                is SmartCollectionDd3xViewHolder -> itemSetter.bindSmartCollectionDd(holder, item)
                is SmartCollectionDd4xViewHolder -> itemSetter.bindSmartCollectionDd(holder, item)
            }

            item.smartCollection?.let {
                tracker.logSmartCollectionDdDisplayed(condition, it, getProductPosition(position))
            }
        } else if (holder is KeywordDdViewHolder) {
            itemSetter.bindKeywordDd(holder, item, displayMode)
            tracker.logKeywordDdDisplayed(condition)
        } else if (holder is CouponDdViewHolder) {
            itemSetter.bindCouponDd(holder, item, displayMode)
            // events[0] throws when the coupon row has no events.
            tracker.logCouponDdDisplayed(condition, item.events[0], getProductPosition(position))
        } else if (holder is AttributeDdViewHolder) {
            itemSetter.bindAttributeDd(holder, item, displayMode)
            tracker.logAttributeDdDisplayed(condition)
        }

        // Tracking
        if (holder !is MerchantDdViewHolder && holder !is MerchantDdViewHolderV2) notifyItemDisplayed(holder)
    }

    /**
     * The loading row is created before the condition check, so it can appear with no condition
     * set; every other type throws when the condition is null. Types not listed, including -1 and
     * the plain product type, get a product holder built for the current display mode and
     * decorator.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0 is the loading-more view type
        if (viewType == VIEW_TYPE_LOADING_MORE) return createLoadingMoreViewHolder(parent)

        val condition = currentCondition ?: throw IllegalArgumentException("Required value was null.")

        val holder: RecyclerView.ViewHolder = when (viewType) {
            VIEW_TYPE_CATEGORY_BAR -> CategorySelectorViewHolder(parent)
            VIEW_TYPE_ATTRIBUTE_SELECTOR -> AttributeSelectorViewHolder(parent)
            VIEW_TYPE_BACKFILL -> BackfillViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ymnc_listitem_srp_backfill, parent, false))
            VIEW_TYPE_SECTION_TITLE -> SectionTitleViewHolder(parent)
            // The config flag is read when each holder is created; onBindViewHolder handles both
            // merchant DD classes.
            VIEW_TYPE_MERCHANT_DD -> if (MNCConfigManager.isEnableNewStoreDd) viewHolderBuilder.createMerchantDdViewHolderV2(parent)
            else viewHolderBuilder.createMerchantDdViewHolder(parent)
            VIEW_TYPE_SELLER_GLOBAL_BUTTON -> SellerBackGlobalViewHolder(parent)
            VIEW_TYPE_DIVIDER -> DividerViewHolder(parent)
            VIEW_TYPE_CPB_HEADER -> CpHeaderViewHolder(parent, property, theme)
            VIEW_TYPE_CPB_PRODUCTS -> CpProductsViewHolder(parent, theme)
            VIEW_TYPE_BOTTOM_SPACE -> BottomSpaceViewHolder(parent, condition.uiSpec)
            VIEW_TYPE_QUESTIONNAIRE -> QuestionnaireViewHolder(parent)
            VIEW_TYPE_PROMOTION_DD -> viewHolderBuilder.createPromotionDdViewHolder(parent, displayMode)
            VIEW_TYPE_EVENT_BANNER -> viewHolderBuilder.createEventBannerViewHolder(parent)
            // The same presenter field both creates and binds this holder, so replacing it while
            // such rows exist binds them with a presenter that did not create them.
            VIEW_TYPE_INTENT_DD -> intentDdPresenter.createHolder(parent, condition, displayMode)
            VIEW_TYPE_CAMPAIGN_DD -> viewHolderBuilder.createCampaignDdViewHolder(parent, displayMode)
            VIEW_TYPE_RELATED_STORE_DD -> viewHolderBuilder.createRelatedStoreDDViewHolder(parent, displayMode)
            /**
             * Smart Collection
             * */
            VIEW_TYPE_SMART_COLLECTION_DD_1 -> viewHolderBuilder.createSmartCollectionDDViewHolder(parent, displayMode, 1)
            VIEW_TYPE_SMART_COLLECTION_DD_2 -> viewHolderBuilder.createSmartCollectionDDViewHolder(parent, displayMode, 2)
            VIEW_TYPE_SMART_COLLECTION_DD_3 -> viewHolderBuilder.createSmartCollectionDDViewHolder(parent, displayMode, 3)
            VIEW_TYPE_SMART_COLLECTION_DD_4 -> viewHolderBuilder.createSmartCollectionDDViewHolder(parent, displayMode, 4)
            VIEW_TYPE_KEYWORD_DD -> viewHolderBuilder.createKeywordDdViewHolder(parent)
            /**
             * Coupon / Attribute
             * */
            VIEW_TYPE_COUPON_DD -> viewHolderBuilder.createCouponDdViewHolder(parent, displayMode)
            VIEW_TYPE_ATTRIBUTE_DD -> viewHolderBuilder.createAttributeDdViewHolder(parent)
            VIEW_TYPE_EVENT_DD -> viewHolderBuilder.createEventDdViewHolder(parent, displayMode)
            else -> viewHolderBuilder.createProductViewHolder(parent, displayMode, searchItemDecoratorRef?.get())
        }

        // Every created holder gets the shared configuration applied before it is returned.
        configuration.applyTo(holder)

        return holder
    }

    /**
     * Listeners are wired here rather than in bind so that a detached holder holds none of them;
     * detach undoes each step.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is CategorySelectorViewHolder) {
            holder.setOnCategoryButtonClickListener(categoryButtonClickListener)
            holder.setOnCategoryBarSwipeListener(categoryBarSwipeListener)
        } else if (holder is CpHeaderViewHolder) {
            holder.onReportButtonClicked = emptyViewReportClickListener
        } else if (holder is MNCListItemViewHolder || holder is MNCGridItemViewHolder) {
            // More button
            val itemHolder = holder as MNCItemViewHolder
            itemHolder.moreButton?.let {
                if (it.visibility == View.VISIBLE) {
                    it.setOnMoreButtonClickListener(this.moreButtonClickListener)
                }
            }
            // The lambda reads the overflow listener at click time, so setting it later still
            // takes effect; the more-button listener, by contrast, is the value present at attach.
            itemHolder.overflowButton?.setOnClickListener {
                overflowMenuEventListener?.onOverflowButtonClicked(it)
            }
            // getConfiguration returns the item that setData stored during bind, so the dynamic-ad
            // check uses the row last bound to this holder.
            if (holder is MNCGridItemViewHolder) {
                val data = getConfiguration(holder).data
                val product = data as? MNCProduct
                val condition = currentCondition
                val isDynamicProduct = product?.ad?.isDynamicAD ?: false
                val isDynamicAdEnabled = condition?.uiSpec?.isShowDynamicAd() ?: false
                // A holder is tracked only when both the row is a dynamic ad and the condition's
                // UI spec shows dynamic ads.
                if (isDynamicAdEnabled && isDynamicProduct) {
                    adsViewHolderList.add(holder)
                }
                holder.imageIndicator.onScrollListener = imageScrollListener
            }
        } else if (holder is AttributeSelectorViewHolder) {
            filterConfirmListener?.let { holder.setOnFilterConfirmListener(it) }
        } else if (holder is CpProductsViewHolder) {
            holder.onScrollListener = cpProductsScrollListener
        }
    }

    /**
     * Clears what onViewAttachedToWindow set, using the same dynamic-ad check to decide removal
     * from the ads list.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        if (holder is CategorySelectorViewHolder) {
            holder.setOnCategoryButtonClickListener(null)
            holder.setOnCategoryBarSwipeListener(null)
        } else if (holder is CpHeaderViewHolder) {
            holder.onReportButtonClicked = null
        } else if (holder is MNCListItemViewHolder || holder is MNCGridItemViewHolder) {
            // More button
            val itemHolder = holder as MNCItemViewHolder
            itemHolder.moreButton?.let {
                if (it.visibility == View.VISIBLE) {
                    it.setOnMoreButtonClickListener(null)
                }
            }
            itemHolder.overflowButton?.setOnClickListener(null)
            if (holder is MNCGridItemViewHolder) {
                val data = getConfiguration(holder).data
                val product = data as? MNCProduct
                val condition = currentCondition
                val isDynamicProduct = product?.ad?.isDynamicAD ?: false
                val isDynamicAdEnabled = condition?.uiSpec?.isShowDynamicAd() ?: false
                if (isDynamicAdEnabled && isDynamicProduct) {
                    adsViewHolderList.remove(holder)
                }
                holder.imageIndicator.onScrollListener = null
            }
        } else if (holder is AttributeSelectorViewHolder) {
            if (filterConfirmListener != null) holder.setOnFilterConfirmListener(null)
        } else if (holder is CpProductsViewHolder) {
            holder.onScrollListener = null
        }
    }

    /**
     * Only CpProductsViewHolder has state saved by position; the category selector saves through
     * the shared configuration instead.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val savedState: Parcelable? = when (holder) {
            is CpProductsViewHolder -> holder.getSavedInstanceState()
            else -> null
        }

        savedState?.let {
            // Consumed by the next bind of a CpProductsViewHolder at this position.
            savedViewStates[holder.adapterPosition] = it
        }

        if (holder is CategorySelectorViewHolder) {
            configuration.saveState(holder)
        }
    }

    /**
     * Returns the live list itself, so callers see holders added and removed by later attach and
     * detach calls.
     */
    val adsViewHolders: List<MNCGridItemViewHolder>
        get() = adsViewHolderList

    /**
     * After clearData the search result stays null, so only backfill rows are shown; condition and
     * tracking params are set before appending because binding needs them.
     */
    @DebugLog
    fun setBackfillData(merchantResult: MNCSearchResult?, cpBackfillProductData: Map<String, MNCSearchResult>, conditionData: MNCSearchConditionData, trackingParams: MNCTrackingParams) {
        clearData()

        this.merchantSearchResult = merchantResult
        this.crossPropertyBackfillData = cpBackfillProductData
        this.currentCondition = conditionData
        this.trackingParams = trackingParams

        appendData(generateBackfillProducts())
    }

    /**
     * Passing null restores the default presenter.
     */
    fun setCustomIntentDdPresenter(presenter: IMNCIntentDdPresenter?) {
        this.intentDdPresenter = presenter ?: MNCIntentDdPresenters.Default
    }

    fun setMoreButtonClickListener(listener: MNCMoreButton.OnMoreButtonClickListener) {
        this.moreButtonClickListener = listener
    }

    fun setOnCategoryBarSwipeListener(listener: OnCategorySelectorSwipeListener) {
        this.categoryBarSwipeListener = listener
    }

    fun setOnCategoryButtonClickListener(listener: CategorySelectBar.OnCategoryButtonClickListener) {
        this.categoryButtonClickListener = listener
    }

    fun setOnCpProductsScrollListener(listener: RecyclerView.OnScrollListener) {
        cpProductsScrollListener = listener
    }

    fun setOnEmptyViewReportButtonClickListener(listener: View.OnClickListener) {
        this.emptyViewReportClickListener = listener
    }

    fun setOnFilterConfirmListener(listener: MNCFilterDialogFragment.OnFilterConfirmListener) {
        this.filterConfirmListener = listener
    }

    fun setOnImageScrollListener(listener: RecyclerView.OnScrollListener) {
        this.imageScrollListener = listener
    }

    fun setOnOverflowClickListener(listener: IMNCOverflowMenuEventListener) {
        this.overflowMenuEventListener = listener
    }

    /**
     * Stored weakly; passing null clears the reference.
     */
    fun setSearchExtListener(listener: IMNCSearchExtListener?) {
        if (listener == null) {
            searchExtListenerRef = null
        } else {
            searchExtListenerRef = WeakReference(listener)
        }
    }

    fun setSearchItemDecorator(listener: IMNCSearchItemDecorator?) {
        if (listener == null) {
            searchItemDecoratorRef = null
        } else {
            searchItemDecoratorRef = WeakReference(listener)
        }
    }

    /**
     * Overwritten by notifyLoadMoreStarted, which resets it to 0.
     */
    fun setTotalCount(totalCount: Int) {
        this.totalCount = totalCount
    }

    /**
     * The order matters: clearData first so generateHeaders can assign the counters, then the
     * fields, because the header rules read searchResult and currentCondition, then headers, then
     * products with ads, which also needs currentCondition.
     */
    @DebugLog
    fun setSearchResultData(result: MNCSearchResult, originalCondition: MNCSearchConditionData, currentCondition: MNCSearchConditionData, trackingParams: MNCTrackingParams) {
        clearData()

        this.originalCondition = originalCondition
        this.currentCondition = currentCondition
        this.searchResult = result
        this.trackingParams = trackingParams

        appendData(generateHeaders())

        appendDataWithNativeAds(result)
    }

    /**
     * A null result adds nothing. The row goes after all current rows and stores the result's
     * total as its description for the bind step.
     */
    fun setStoreGlobalSearchData(result: MNCSearchResult?) {
        result ?: return

        val globalResult = MNCProduct.buildProduct {
            id = "seller_back_global"
            description = result.total.toString()
        }
        appendData(listOf(globalResult))
        nonProductItemCount++
        reservedSlotCount += 2
    }

    /**
     * Appends one bottom-space row after the current rows and counts it as non-product.
     */
    fun showBottomSpace() {
        val product = MNCProduct.buildProduct {
            id = "bottom_space"
        }
        appendData(listOf(product))
        nonProductItemCount++
        reservedSlotCount += 2
    }

    /**
     * Does nothing once the extension listener is collected or unset. Product rows report the
     * product, merchant DD rows report the bound merchant, campaign and promotion rows report
     * their first entry when there is one, and other types report nothing.
     */
    private fun notifyItemDisplayed(holder: RecyclerView.ViewHolder) {
        val listener = searchExtListenerRef?.get() ?: return
        val position = holder.adapterPosition
        val viewType = getItemViewType(position)
        val item = getItem(position) ?: return

        // Position comes from the holder, so the type and item are those of the row the holder
        // shows now.
        when (viewType) {
            VIEW_TYPE_ITEM -> listener.onItemDisplay(holder.itemView, item, position)
            VIEW_TYPE_MERCHANT_DD -> {
                if (holder is MerchantDdViewHolder) {
                    val merchant = holder.merchant ?: return
                    listener.onItemDisplay(holder.itemView, merchant, position)
                } else if (holder is MerchantDdViewHolderV2) {
                    val merchant = holder.merchant ?: return
                    listener.onItemDisplay(holder.itemView, merchant, position)
                }
            }
            VIEW_TYPE_CAMPAIGN_DD -> {
                if (item.campaigns.isNotEmpty()) {
                    val campaign = item.campaigns.first()
                    listener.onItemDisplay(holder.itemView, campaign, position)
                }
            }
            VIEW_TYPE_PROMOTION_DD -> {
                if (item.promotions.isNotEmpty()) {
                    val promotion = item.promotions.first()
                    listener.onItemDisplay(holder.itemView, promotion, position)
                }
            }
        }
    }

    /**
     * An empty payload list means a full bind. Otherwise only overflow-menu payloads on item
     * holders do anything, and partial binds send no tracking or display notice.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = getItem(position) ?: return
            for (payload in payloads) {
                // Like the full bind, this throws when no overflow listener is set, and it is
                // skipped while no condition is set.
                if (holder is MNCItemViewHolder && payload is MNCPayloadUpdateOverflowMenu) {
                    currentCondition?.let {
                        itemSetter.bindOverflowMenu(
                            holder,
                            item,
                            it,
                            theme,
                            displayMode,
                            overflowMenuEventListener ?: throw IllegalArgumentException("Required value was null.")
                        )
                    }
                }
            }
        }
    }
}
