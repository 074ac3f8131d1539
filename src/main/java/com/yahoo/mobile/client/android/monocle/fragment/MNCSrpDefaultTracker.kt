/*
 * Turns user actions and screen states on a search results page into analytics events, using a
 * search fragment as its source of state. Every override follows one pattern: pick a
 * TrackEventPattern or TrackEventName, call createEvent or createScreenView with the fragment's
 * tracking params (or a space id, or a cross-property rule) and the current
 * MNCSearchConditionData, chain with... calls to attach fields, and end with send(). Fragment
 * state is read through computed properties each time a log call runs, so events reflect the
 * fragment at logging time. Some methods branch on store or seller context, ad state, query-count
 * type or status code, and send two events or none.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollection
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTrackerAdapter
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackEventNameRule
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetName
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetStatus
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCQuestionnaireConfig
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager

/**
 * Implements the IMNCSrpTrackerAdapter hooks for the search fragment it is given. It keeps no
 * state of its own beyond that fragment reference. Each call reads what it needs from the fragment
 * or from its arguments, so one instance stays tied to one fragment for its whole life.
 */
class MNCSrpDefaultTracker(
    private val searchFragment: MNCSearchFragment
) : IMNCSrpTrackerAdapter() {

    /**
     * Computed on every access, not cached. A backfill list filled after the page first loads is
     * still seen by later empty-view logs.
     */
    private val hasCpBackfillProducts: Boolean
        get() = searchFragment.cpBackfillProductData.isNotEmpty()

    /**
     * True only when merchant backfill data exists, its seller list is non-null, and that list has
     * at least one entry. For example, data holding an empty seller list gives false, the same
     * result as having no data at all.
     */
    private val hasMerchantBackfillSellers: Boolean
        get() {
            // The early returns turn a missing object at either level into false, so the getter
            // never throws on absent backfill data.
            val merchantBackfillData = searchFragment.merchantBackfillData ?: return false
            val sellers = merchantBackfillData.sellers ?: return false
            return !sellers.isEmpty()
        }

    /**
     * Asks the fragment's layout manager each time it is read. The number therefore reflects how
     * far the list is scrolled at the moment of logging, not when the tracker was built.
     */
    private val lastVisibleItemPosition: Int
        get() = searchFragment.layoutManager.findLastVisibleItemPosition()

    /**
     * Shared base for almost every event below. Because this reads the fragment's current
     * trackingParams, a change to them on the fragment applies to the next event without any call
     * into the tracker.
     */
    private val srpTrackingParams: MNCTrackingParams
        get() = searchFragment.trackingParams

    /**
     * Sends the attribute click with both the clicked position and the total count, so the event
     * records where in the row the tap happened relative to how many entries there were.
     */
    override fun logAttributeDdClicked(
        conditionData: MNCSearchConditionData,
        attribute: MNCUiFilter,
        position: Int,
        total: Int
    ) {
        // The target name is the clicked filter's name. The content fields are attached with no
        // arguments, so their values come from the event built by createEvent.
        TrackEventPattern.AttributeDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withContentName()
            .withContentId()
            .withTargetName(attribute.name)
            .withLinkPosition(position, total)
            .send()
    }

    override fun logAttributeDdDisplayed(conditionData: MNCSearchConditionData) {
        TrackEventPattern.AttributeDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withContentName()
            .withContentId()
            .send()
    }

    /**
     * Sends two events in order for one tap. The first is the attribute click, labeled with a
     * fixed string in place of a filter name. The second is StartImageSearch, whose target name
     * AttributeDd records which row the image search was started from.
     */
    override fun logAttributeDdImageSearchEntranceClicked(
        conditionData: MNCSearchConditionData,
        position: Int,
        total: Int
    ) {
        TrackEventPattern.AttributeDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withContentName()
            .withContentId()
            .withTargetName("圖片搜尋")
            .withLinkPosition(position, total)
            .send()

        // Built from TrackEventName rather than TrackEventPattern, and it carries only a screen
        // name and a target name. None of the click's position fields go with it.
        TrackEventName.StartImageSearch
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withTargetName(MNCTrackTargetName.AttributeDd)
            .send()
    }

    /**
     * Logs only when the search is scoped to a store or seller. Otherwise nothing is sent.
     */
    override fun logBackGlobalClicked(conditionData: MNCSearchConditionData) {
        if (conditionData.isInStoreOrSeller) {
            // The link name depends on scope. Inside a category or cluster the first literal is
            // used, otherwise the second. The seller is attached so the event can be tied to the
            // store being left.
            TrackEventPattern.MoreButtonClicked
                .createEvent(srpTrackingParams, conditionData)
                .withLinkName(if (conditionData.isInCategoryOrCluster) "搜尋全店" else "搜尋全站")
                .withSeller()
                .send()
        }
    }

    /**
     * Passes the campaign object itself to withTargetId and withTargetName, so both values come
     * from the same campaign. The display variant below sends the same fields except the position.
     */
    override fun logCampaignDdClicked(
        conditionData: MNCSearchConditionData,
        campaign: MNCCampaign,
        position: Int
    ) {
        TrackEventPattern.CampaignDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetId(campaign)
            .withTargetName(campaign)
            .withLinkPosition(position)
            .send()
    }

    override fun logCampaignDdDisplayed(
        conditionData: MNCSearchConditionData,
        campaign: MNCCampaign,
        position: Int
    ) {
        TrackEventPattern.CampaignDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetId(campaign)
            .withTargetName(campaign)
            .send()
    }

    /**
     * The content id comes from the current condition's category, while the target comes from the
     * category that was tapped. That tapped category may be null, and it is passed through
     * unchanged.
     */
    override fun logCategoryClicked(
        conditionData: MNCSearchConditionData,
        category: MNCCategory?
    ) {
        TrackEventPattern.CategoryClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentId(conditionData.category)
            .withContentName()
            .withTargetId(category)
            .withTargetName(category)
            .send()
    }

    /**
     * The coupon's target id is the event's groupId and its target name is its shortDescription.
     * This differs from the event dd methods further down, which use id and tag.
     */
    override fun logCouponDdClicked(
        conditionData: MNCSearchConditionData,
        event: MNCEvent,
        position: Int
    ) {
        TrackEventPattern.CouponDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetId(event.groupId)
            .withTargetName(event.shortDescription)
            .withLinkPosition(position)
            .send()
    }

    override fun logCouponDdDisplayed(
        conditionData: MNCSearchConditionData,
        event: MNCEvent,
        position: Int
    ) {
        TrackEventPattern.CouponDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetId(event.groupId)
            .withTargetName(event.shortDescription)
            .send()
    }

    /**
     * The only method that builds its event from a CrossProperty rule wrapping the given property
     * instead of srpTrackingParams. Only the search keyword is added.
     */
    override fun logCrossPropertyBackfillDisplayed(
        conditionData: MNCSearchConditionData,
        crossProperty: MNCAppProperty
    ) {
        TrackEventPattern.CrossPropertyBackfillDisplayed
            .createEvent(MNCTrackEventNameRule.CrossProperty(crossProperty), conditionData)
            .withSearchKeyword()
            .send()
    }

    /**
     * The display mode object is handed to withLinkName, so the link name tells which layout the
     * user switched to.
     */
    override fun logDisplayModeChanged(
        conditionData: MNCSearchConditionData,
        displayMode: MNCDisplayMode
    ) {
        TrackEventPattern.DisplayModeClicked
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withLinkName(displayMode)
            .send()
    }

    /**
     * Picks the booth variant when the search is scoped to a store or seller, and the general
     * variant otherwise. Each is a screen view keyed by its own space id, not a plain event.
     */
    override fun logEmptyView(conditionData: MNCSearchConditionData) {
        if (conditionData.isInStoreOrSeller) {
            // Unlike the general branch, this one also attaches the seller. Both branches attach
            // the two backfill flags, which are evaluated at this moment.
            TrackEventName.BoothSearchNoResult
                .createScreenView(MNCSpaceId.BoothSearchNoResult, conditionData)
                .withSpaceId()
                .withSearchKeyword()
                .withContentName()
                .withFilters()
                .withSeller()
                .withBackfill(hasCpBackfillProducts, hasMerchantBackfillSellers)
                .send()
        } else {
            TrackEventName.SearchNoResult
                .createScreenView(MNCSpaceId.SearchNoResult, conditionData)
                .withSpaceId()
                .withSearchKeyword()
                .withContentName()
                .withFilters()
                .withBackfill(hasCpBackfillProducts, hasMerchantBackfillSellers)
                .send()
        }
    }

    /**
     * Maps the empty view's status code to a link label. Codes not listed send nothing. Inside a
     * store or seller, three codes are handled. Outside one, only
     * STATUS_NO_CONTENT_GENERAL_FILTERS is. For example, STATUS_NO_CONTENT_INSTORE_CATEGORY in
     * store scope sends BoothEmptyViewActionClicked with the second label, while the same code
     * outside store scope sends nothing.
     */
    override fun logEmptyViewAction(conditionData: MNCSearchConditionData, statusCode: Int) {
        if (conditionData.isInStoreOrSeller) {
            when (statusCode) {
                MonocleConstants.STATUS_NO_CONTENT_INSTORE_FILTERS -> TrackEventName.BoothEmptyViewActionClicked
                    .createEvent(srpTrackingParams, conditionData)
                    .withLinkName("清除篩選重新搜尋")
                    .withSeller()
                    .send()
                MonocleConstants.STATUS_NO_CONTENT_INSTORE_CATEGORY -> TrackEventName.BoothEmptyViewActionClicked
                    .createEvent(srpTrackingParams, conditionData)
                    .withLinkName("搜尋全店")
                    .withSeller()
                    .send()
                MonocleConstants.STATUS_NO_CONTENT_INSTORE -> TrackEventName.BoothEmptyViewActionClicked
                    .createEvent(srpTrackingParams, conditionData)
                    .withLinkName("搜尋全站")
                    .withSeller()
                    .send()
            }
        } else {
            // A when with a single branch and no else: any code other than the general-filters one
            // is ignored here.
            when (statusCode) {
                MonocleConstants.STATUS_NO_CONTENT_GENERAL_FILTERS -> TrackEventName.EmptyViewActionClicked
                    .createEvent(srpTrackingParams, conditionData)
                    .withLinkName("清除篩選重新搜尋")
                    .withSeller()
                    .send()
            }
        }
    }

    /**
     * A screen view under its own space id. It carries keyword, content name and filters, but no
     * backfill or seller fields.
     */
    override fun logErrorView(conditionData: MNCSearchConditionData) {
        TrackEventName.SearchErrorPage
            .createScreenView(MNCSpaceId.SearchErrorPage, conditionData)
            .withSpaceId()
            .withSearchKeyword()
            .withContentName()
            .withFilters()
            .send()
    }

    /**
     * The content name is a localized resource string resolved at call time, and the content type
     * is "select" or "unselect" according to isSelected.
     */
    override fun logEventClicked(
        conditionData: MNCSearchConditionData,
        filterText: String,
        isSelected: Boolean
    ) {
        TrackEventPattern.EventClicked
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withContentName(string(R.string.ymnc_metro_express))
            .withContentType(if (isSelected) "select" else "unselect")
            .send()
    }

    /**
     * Attaches the event's type, id and tag as target type, id and name, along with the property.
     * The displayed variant below sends the same fields.
     */
    override fun logEventDdClicked(
        conditionData: MNCSearchConditionData,
        event: MNCEvent,
        position: Int
    ) {
        TrackEventPattern.EventDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetType(event.type)
            .withTargetId(event.id)
            .withTargetName(event.tag)
            .withLinkPosition(position)
            .withProperty()
            .send()
    }

    override fun logEventDdDisplayed(
        conditionData: MNCSearchConditionData,
        event: MNCEvent,
        position: Int
    ) {
        TrackEventPattern.EventDdDisplay
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetType(event.type)
            .withTargetId(event.id)
            .withTargetName(event.tag)
            .withLinkPosition(position)
            .withProperty()
            .send()
    }

    /**
     * Here the content name is the filter text passed in by the caller, not a resource string as
     * in logEventClicked.
     */
    override fun logEventDisplay(
        conditionData: MNCSearchConditionData,
        filterText: String,
        isSelected: Boolean
    ) {
        TrackEventPattern.EventDisplay
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withContentName(filterText)
            .send()
    }

    /**
     * Sends a SortClicked event carrying the given filter title as content name.
     */
    override fun logFilterClicked(
        conditionData: MNCSearchConditionData,
        filterTitle: String
    ) {
        TrackEventPattern.SortClicked
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withContentName(filterTitle)
            .send()
    }

    /**
     * Records the confirmed filter state and price. The filter type goes to withLinkName, so the
     * event says which filter sheet was confirmed.
     */
    override fun logFiltersConfirmed(
        conditionData: MNCSearchConditionData,
        filterType: MNCFilterType,
        filterSet: MNCUiFilterSet
    ) {
        TrackEventPattern.FilterConfirmClicked
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withFilters()
            .withLinkName(filterType)
            .withPrice()
            .send()
    }

    /**
     * The caller decides the target type, while the target name is always the fixed IntentDd
     * constant. The target id comes from the ad's i13nTargetId.
     */
    override fun logIntentDdClicked(
        conditionData: MNCSearchConditionData,
        intentDd: MNCIntentNativeAds,
        position: Int,
        targetType: String
    ) {
        TrackEventPattern.IntentDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withTargetType(targetType)
            .withSearchKeyword()
            .withContentType()
            .withContentName()
            .withTargetId(intentDd.i13nTargetId)
            .withTargetName(MNCTrackTargetName.IntentDd)
            .withLinkPosition(position)
            .send()
    }

    override fun logIntentDdDisplayed(
        conditionData: MNCSearchConditionData,
        intentDd: MNCIntentNativeAds,
        position: Int
    ) {
        TrackEventPattern.IntentDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentType()
            .withContentName()
            .withTargetId(intentDd.i13nTargetId)
            .withTargetName(MNCTrackTargetName.IntentDd)
            .withLinkPosition(position)
            .send()
    }

    /**
     * For an active ad, two events go out in order: AdClick, then the regular ItemClicked. An item
     * with a null ad, or an inactive one, sends only ItemClicked.
     */
    override fun logItemClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int,
        targetType: String?
    ) {
        val ad = product.ad
        // The comparison with true is needed because ad is nullable. A null ad yields null, which
        // is not equal to true.
        if (ad?.isActive == true) {
            TrackEventPattern.AdClick
                .createEvent(srpTrackingParams, conditionData)
                .withTargetType(ad)
                .withTargetId(product)
                .withTargetName(product)
                .withLinkPosition(position)
                .withContentIdByTaxonomy(product)
                .withSearchKeyword()
                .withSortType()
                .send()
        }
        // Sent for every product, ad or not. The content id is derived from the product's taxonomy
        // rather than from the search condition.
        TrackEventPattern.ItemClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentIdByTaxonomy(product)
            .withTargetId(product)
            .withSortType()
            .withLinkPosition(position)
            .withProperty()
            .withSeller()
            .send()
    }

    /**
     * Sends something only for active ads. Impressions of ordinary products are not logged by this
     * method.
     */
    override fun logItemDisplayed(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int
    ) {
        val ad = product.ad
        if (ad?.isActive == true) {
            TrackEventPattern.AdDisplay
                .createEvent(srpTrackingParams, conditionData)
                .withTargetType(ad)
                .withSearchKeyword()
                .withContentName()
                .send()
        }
    }

    override fun logItemLongClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int
    ) {
        TrackEventPattern.ItemLongClicked
            .createEvent(srpTrackingParams, conditionData)
            .withTargetId(product)
            .withTargetName(product)
            .withSearchKeyword()
            .withSortType()
            .withLinkPosition(position)
            .withProperty()
            .withSeller()
            .send()
    }

    /**
     * The tapped keyword becomes the target name. Position and total place it within the
     * suggestion row.
     */
    override fun logKeywordDdClicked(
        conditionData: MNCSearchConditionData,
        keyword: String,
        position: Int,
        total: Int
    ) {
        TrackEventPattern.ResearchClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetName(keyword)
            .withLinkPosition(position, total)
            .send()
    }

    override fun logKeywordDdDisplayed(conditionData: MNCSearchConditionData) {
        TrackEventPattern.ResearchDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .send()
    }

    /**
     * Mirrors logAttributeDdImageSearchEntranceClicked for the keyword row. It sends a
     * ResearchClicked event with a fixed label, then StartImageSearch with target name KeywordDd.
     */
    override fun logKeywordDdImageSearchEntranceClicked(
        conditionData: MNCSearchConditionData,
        position: Int,
        total: Int
    ) {
        TrackEventPattern.ResearchClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetName("圖片搜尋")
            .withLinkPosition(position, total)
            .send()

        TrackEventName.StartImageSearch
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withTargetName(MNCTrackTargetName.KeywordDd)
            .send()
    }

    /**
     * The link position is the last visible list position read from the fragment at call time, not
     * a value supplied by the caller.
     */
    override fun logLoadMore(
        conditionData: MNCSearchConditionData,
        offset: Int
    ) {
        TrackEventPattern.LoadMore
            .createEvent(srpTrackingParams, conditionData)
            .withLinkPosition(lastVisibleItemPosition)
            .send()
    }

    override fun logMerchantDdClicked(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        position: Int,
        targetType: String
    ) {
        // Three merchant methods share the MerchantDdClick event and differ only in target status:
        // Click here, Follow in logMerchantDdLiked, More in logMerchantDdMoreClicked. Only this
        // one also attaches the content id.
        TrackEventPattern.MerchantDdClick
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetStatus(MNCTrackTargetStatus.Click)
            .withProperty()
            .withSeller()
            .send()
    }

    override fun logMerchantDdDisplayed(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        position: Int
    ) {
        TrackEventPattern.MerchantDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withProperty()
            .withSeller()
            .send()
    }

    /**
     * The same Follow status is sent whether the merchant was liked or unliked.
     */
    override fun logMerchantDdLiked(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        isLiked: Boolean
    ) {
        TrackEventPattern.MerchantDdClick
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withTargetStatus(MNCTrackTargetStatus.Follow)
            .withProperty()
            .withSeller()
            .send()
    }

    override fun logMerchantDdMoreClicked(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller
    ) {
        TrackEventPattern.MerchantDdClick
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withTargetStatus(MNCTrackTargetStatus.More)
            .withProperty()
            .withSeller()
            .send()
    }

    /**
     * The action object goes to withLinkName, so the event records which option was chosen for the
     * given product.
     */
    override fun logMoreButtonClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        action: MNCMoreButtonAction
    ) {
        TrackEventPattern.MoreButtonClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withTargetId(product)
            .withTargetName(product)
            .withLinkName(action)
            .send()
    }

    override fun logOverflowButtonClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int
    ) {
        TrackEventPattern.OverflowButtonClicked
            .createEvent(srpTrackingParams, conditionData)
            .withTargetId(product)
            .withTargetName(product)
            .withSearchKeyword()
            .withSortType()
            .withLinkPosition(position)
            .withProperty()
            .withSeller()
            .send()
    }

    /**
     * Among the overflow-menu methods, only the compare action attaches the content id. The
     * feature and similar actions otherwise send the same fields.
     */
    override fun logOverflowMenuCompareClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int
    ) {
        TrackEventPattern.CompareButtonClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentId()
            .withTargetId(product)
            .withTargetName(product)
            .withLinkPosition(position)
            .withProperty()
            .withSeller()
            .send()
    }

    override fun logOverflowMenuFeatureClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int
    ) {
        TrackEventPattern.FeatureButtonClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withTargetId(product)
            .withTargetName(product)
            .withLinkPosition(position)
            .withProperty()
            .withSeller()
            .send()
    }

    override fun logOverflowMenuSimilarClicked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        position: Int
    ) {
        TrackEventPattern.SimilarButtonClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withTargetId(product)
            .withTargetName(product)
            .withLinkPosition(position)
            .withProperty()
            .withSeller()
            .send()
    }

    /**
     * Sent when a product's image swipe comes to rest. It carries the taxonomy-based content id
     * plus the product as target.
     */
    override fun logProductImageSwipeIdle(
        conditionData: MNCSearchConditionData,
        product: MNCProduct
    ) {
        TrackEventPattern.ImageSwipe
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentIdByTaxonomy(product)
            .withTargetId(product)
            .withTargetName(product)
            .send()
    }

    /**
     * The link position is taken from product.indexOfProducts rather than from a position
     * argument, so it depends on that index being set on the product.
     */
    override fun logProductLiked(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        isLiked: Boolean
    ) {
        TrackEventPattern.LikeButtonClicked
            .createEvent(srpTrackingParams, conditionData)
            .withTargetId(product)
            .withTargetName(product)
            .withSearchKeyword()
            .withSortType()
            .withLinkPosition(product.indexOfProducts)
            .withProperty()
            .withSeller()
            .send()
    }

    override fun logPromotionClicked(
        conditionData: MNCSearchConditionData,
        promotion: MNCPromotion,
        position: Int,
        targetType: String
    ) {
        TrackEventPattern.PromotionDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetId(promotion)
            .withTargetName(promotion)
            .withLinkPosition(position)
            .withProperty()
            .send()
    }

    override fun logPromotionDisplayed(
        conditionData: MNCSearchConditionData,
        promotion: MNCPromotion,
        position: Int
    ) {
        TrackEventPattern.PromotionDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withContentId()
            .withTargetId(promotion)
            .withTargetName(promotion)
            .withLinkPosition(position)
            .withProperty()
            .send()
    }

    /**
     * The query-count type is read from the fragment, not passed in. Only the SearchListing,
     * CategoryListing, HashtagListing, NoResult and Error types send an event. Any other value is
     * silently skipped.
     */
    override fun logQueryCount(
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult?
    ) {
        val type = searchFragment.queryCountTypeForLog
        if (type == MNCQueryCountType.SearchListing ||
            type == MNCQueryCountType.CategoryListing ||
            type == MNCQueryCountType.HashtagListing ||
            type == MNCQueryCountType.NoResult ||
            type == MNCQueryCountType.Error
        ) {
            // The type is passed to withScreenName, so the screen name tells which listing kind
            // produced the count. Backfill info comes from the search result, which may be null.
            TrackEventPattern.QueryCount
                .createEvent(srpTrackingParams, conditionData)
                .withScreenName(type)
                .withSearchKeyword()
                .withBackfill(searchResult)
                .withContentName()
                .withContentId()
                .send()
        }
    }

    override fun logRelatedStoreDdClicked(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        position: Int
    ) {
        // The target status is Click, and the merchant object supplies both target id and target
        // name.
        TrackEventPattern.RelatedStoreDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withTargetStatus(MNCTrackTargetStatus.Click)
            .withLinkPosition(position)
            .withProperty()
            .withTargetId(merchant)
            .withTargetName(merchant)
            .send()
    }

    override fun logRelatedStoreDdDisplayed(
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller,
        position: Int
    ) {
        TrackEventPattern.RelatedStoreDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withContentName()
            .withLinkPosition(position)
            .withProperty()
            .withTargetId(merchant)
            .withTargetName(merchant)
            .send()
    }

    /**
     * The main page view for the results screen. It carries sort type and backfill info taken from
     * the possibly null result, plus the metro location from the current condition.
     */
    override fun logScreen(
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult?
    ) {
        TrackEventPattern.PageDisplayed
            .createScreenView(srpTrackingParams, conditionData)
            .withSpaceId()
            .withSearchKeyword()
            .withContentName()
            .withSortType()
            .withContentId()
            .withBackfill(searchResult)
            .withLocation(conditionData.metroLocation)
            .send()
    }

    /**
     * Here the smart collection supplies the content id, not the search condition, and it supplies
     * the target name too. The displayed variant sends exactly the same fields.
     */
    override fun logSmartCollectionDdClicked(
        conditionData: MNCSearchConditionData,
        smartCollection: MNCSmartCollection,
        position: Int
    ) {
        TrackEventPattern.SmartCollectionDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withLinkPosition(position)
            .withContentId(smartCollection)
            .withTargetName(smartCollection)
            .send()
    }

    override fun logSmartCollectionDdDisplayed(
        conditionData: MNCSearchConditionData,
        smartCollection: MNCSmartCollection,
        position: Int
    ) {
        TrackEventPattern.SmartCollectionDdDisplayed
            .createEvent(srpTrackingParams, conditionData)
            .withSearchKeyword()
            .withLinkPosition(position)
            .withContentId(smartCollection)
            .withTargetName(smartCollection)
            .send()
    }

    /**
     * The product count is read from MNCProductsComparisonManager's shared productCount when the
     * call runs, so it reflects whatever that manager holds at that moment.
     */
    override fun logStartProductComparison(conditionData: MNCSearchConditionData) {
        TrackEventPattern.StartProductComparison
            .createEvent(srpTrackingParams, conditionData)
            .withScreenName()
            .withNum(MNCProductsComparisonManager.productCount)
            .send()
    }

    /**
     * Sends a bare survey event with no fields beyond what createEvent adds. The closed variant
     * below does the same.
     */
    override fun logSurveyDdClicked(
        conditionData: MNCSearchConditionData,
        config: MNCQuestionnaireConfig,
        position: Int
    ) {
        TrackEventPattern.SurveyDdClicked
            .createEvent(srpTrackingParams, conditionData)
            .send()
    }

    override fun logSurveyDdClosed(
        conditionData: MNCSearchConditionData,
        config: MNCQuestionnaireConfig,
        position: Int
    ) {
        TrackEventPattern.SurveyDdClosed
            .createEvent(srpTrackingParams, conditionData)
            .send()
    }
}
