/*
 * Declares tracking hooks for a screen of search results: screen views, display mode changes,
 * paging, empty and error views, and displays, clicks, likes and swipes on products, promotions,
 * filters, keyword and attribute suggestions, merchants, surveys, events, coupons, collections,
 * campaigns and related stores. Every method takes the current MNCSearchConditionData first, so an
 * implementation can attach the search context to each event it logs.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollection
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCQuestionnaireConfig
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet

interface IMNCSrpTracker {
    /**
     * searchResult is nullable, so implementations must accept a screen logged without a result.
     */
    fun logScreen(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult?)
    fun logDisplayModeChanged(conditionData: MNCSearchConditionData, displayMode: MNCDisplayMode)
    fun logLoadMore(conditionData: MNCSearchConditionData, offset: Int)
    fun logEmptyView(conditionData: MNCSearchConditionData)
    fun logEmptyViewAction(conditionData: MNCSearchConditionData, statusCode: Int)
    fun logItemDisplayed(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int)
    /**
     * targetType is nullable here but non-null for promotion, intent and merchant clicks, so only
     * product clicks may arrive without one.
     */
    fun logItemClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int, targetType: String?)
    fun logItemLongClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int)
    /**
     * The MNCMoreButtonAction tells which more-button action was chosen; unlike the overflow
     * calls, no position is passed.
     */
    fun logMoreButtonClicked(conditionData: MNCSearchConditionData, product: MNCProduct, action: MNCMoreButtonAction)
    /**
     * isLiked carries the state being reported, so one method covers both liking and unliking.
     */
    fun logProductLiked(conditionData: MNCSearchConditionData, product: MNCProduct, isLiked: Boolean)
    fun logProductImageSwipeIdle(conditionData: MNCSearchConditionData, product: MNCProduct)
    fun logErrorView(conditionData: MNCSearchConditionData)
    fun logCategorySelectorSwiped(conditionData: MNCSearchConditionData)
    /**
     * The four overflow calls share one signature, so the method called, not an argument, tells
     * which overflow event happened.
     */
    fun logOverflowButtonClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int)
    fun logOverflowMenuFeatureClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int)
    fun logOverflowMenuSimilarClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int)
    fun logOverflowMenuCompareClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int)
    /**
     * Display and click of an event filter take the same arguments: the filter text and whether it
     * is selected.
     */
    fun logEventClicked(conditionData: MNCSearchConditionData, filterText: String, isSelected: Boolean)
    fun logEventDisplay(conditionData: MNCSearchConditionData, filterText: String, isSelected: Boolean)
    /**
     * category is nullable, so a click with no category must be accepted.
     */
    fun logCategoryClicked(conditionData: MNCSearchConditionData, category: MNCCategory?)
    /**
     * The whole MNCUiFilterSet is passed with its MNCFilterType, not only the change that was
     * confirmed.
     */
    fun logFiltersConfirmed(conditionData: MNCSearchConditionData, filterType: MNCFilterType, filterSet: MNCUiFilterSet)
    fun logFilterClicked(conditionData: MNCSearchConditionData, filterTitle: String)
    fun logPromotionDisplayed(conditionData: MNCSearchConditionData, promotion: MNCPromotion, position: Int)
    fun logPromotionClicked(conditionData: MNCSearchConditionData, promotion: MNCPromotion, position: Int, targetType:String)
    fun logCrossPropertyBackfillDisplayed(conditionData: MNCSearchConditionData, crossProperty: MNCAppProperty)

    /**
     * All three keyword assist calls are deprecated. The replacement for the clicked call passes
     * -1 as total because the old call has no total to supply.
     */
    @Deprecated("Replaced by keyword Dd", replaceWith = ReplaceWith("logKeywordDdDisplayed(conditionData)"))
    fun logKeywordAssistDisplayed(conditionData: MNCSearchConditionData)
    @Deprecated("Not more used")
    fun logKeywordAssistClosed(conditionData: MNCSearchConditionData)
    @Deprecated("Replaced by keyword Dd", replaceWith = ReplaceWith("logKeywordDdClicked(conditionData, keyword, position, -1)"))
    fun logKeywordAssistClicked(conditionData: MNCSearchConditionData, keyword: String, position: Int)
    fun logKeywordDdDisplayed(conditionData: MNCSearchConditionData)
    /**
     * Clicks carry both position and total, so an implementation can report where the item sat
     * among all those shown.
     */
    fun logKeywordDdClicked(conditionData: MNCSearchConditionData, keyword: String, position: Int, total: Int)
    /**
     * Image search entrance clicks carry no keyword or attribute, only position and total.
     */
    fun logKeywordDdImageSearchEntranceClicked(conditionData: MNCSearchConditionData, position: Int, total: Int)
    fun logAttributeDdDisplayed(conditionData: MNCSearchConditionData)
    fun logAttributeDdClicked(conditionData: MNCSearchConditionData, attribute: MNCUiFilter, position: Int, total: Int)
    fun logAttributeDdImageSearchEntranceClicked(conditionData: MNCSearchConditionData, position: Int, total: Int)
    /**
     * Merchant calls cover display, click with a target type, like state, and a more click that
     * has no position.
     */
    fun logMerchantDdDisplayed(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int)
    fun logMerchantDdClicked(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int, targetType: String)
    fun logMerchantDdLiked(conditionData: MNCSearchConditionData, merchant: MNCSeller, isLiked: Boolean)
    fun logMerchantDdMoreClicked(conditionData: MNCSearchConditionData, merchant: MNCSeller)
    /**
     * Takes a nullable result, as logScreen does.
     */
    fun logQueryCount(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult?)
    fun logSurveyDdClicked(conditionData: MNCSearchConditionData, config: MNCQuestionnaireConfig, position: Int)
    fun logSurveyDdClosed(conditionData: MNCSearchConditionData, config: MNCQuestionnaireConfig, position: Int)
    fun logIntentDdDisplayed(conditionData: MNCSearchConditionData, intentDd: MNCIntentNativeAds, position: Int)
    fun logIntentDdClicked(conditionData: MNCSearchConditionData, intentDd: MNCIntentNativeAds, position: Int, targetType: String)
    /**
     * Event and coupon calls both take an MNCEvent, so the method called, not the argument type,
     * separates them.
     */
    fun logEventDdDisplayed(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int)
    fun logEventDdClicked(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int)
    fun logCouponDdDisplayed(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int)
    fun logCouponDdClicked(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int)
    fun logSmartCollectionDdDisplayed(conditionData: MNCSearchConditionData, smartCollection: MNCSmartCollection, position: Int)
    fun logSmartCollectionDdClicked(conditionData: MNCSearchConditionData, smartCollection: MNCSmartCollection, position: Int)
    fun logCampaignDdDisplayed(conditionData: MNCSearchConditionData, campaign: MNCCampaign, position: Int)
    fun logCampaignDdClicked(conditionData: MNCSearchConditionData, campaign: MNCCampaign, position: Int)
    /**
     * Related stores are passed as MNCSeller, the same type the merchant calls use.
     */
    fun logRelatedStoreDdDisplayed(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int)
    fun logRelatedStoreDdClicked(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int)
    /**
     * These two calls take only the search context.
     */
    fun logStartProductComparison(conditionData: MNCSearchConditionData)
    fun logBackGlobalClicked(conditionData: MNCSearchConditionData)
}
