/*
 * Supplies empty bodies for the IMNCSrpTracker callbacks of the search result page. A caller can
 * pass an instance wherever a tracker is required, and a subclass can override only the events it
 * wants to record. No method here keeps state, returns a value or reads its arguments. Calls may
 * therefore arrive in any order and any number of times without effect. Each override stays open
 * to subclasses, because an overriding member in Kotlin is open unless it is marked final.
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

/**
 * Adapter Class for [IMNCSrpTracker]
 */
open class IMNCSrpTrackerAdapter : IMNCSrpTracker {

    /**
     * Like every method in this class, the body is empty, so the event is dropped unless a
     * subclass overrides it; there is no fallback logging.
     */
    override fun logAttributeDdDisplayed(conditionData: MNCSearchConditionData) {}

    /**
     * Both position and total are ignored here; an override receives both numbers with the chosen
     * attribute.
     */
    override fun logAttributeDdClicked(conditionData: MNCSearchConditionData, attribute: MNCUiFilter, position: Int, total: Int) {}

    override fun logAttributeDdImageSearchEntranceClicked(conditionData: MNCSearchConditionData, position: Int, total: Int) {}

    override fun logKeywordDdDisplayed(conditionData: MNCSearchConditionData) {}

    /**
     * Same shape as logAttributeDdClicked, with the keyword string in place of an MNCUiFilter.
     */
    override fun logKeywordDdClicked(conditionData: MNCSearchConditionData, keyword: String, position: Int, total: Int) {}

    override fun logKeywordDdImageSearchEntranceClicked(conditionData: MNCSearchConditionData, position: Int, total: Int) {}

    override fun logKeywordAssistDisplayed(conditionData: MNCSearchConditionData) {}

    override fun logKeywordAssistClosed(conditionData: MNCSearchConditionData) {}

    /**
     * Unlike the dropdown click methods above, no total is passed, so an override gets only the
     * keyword's position.
     */
    override fun logKeywordAssistClicked(conditionData: MNCSearchConditionData, keyword: String, position: Int) {}

    override fun logStartProductComparison(conditionData: MNCSearchConditionData) {}

    /**
     * The overflow button and each of the three menu entries below all take the same product and
     * position arguments.
     */
    override fun logOverflowButtonClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int) {}

    override fun logOverflowMenuSimilarClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int) {}

    override fun logOverflowMenuFeatureClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int) {}

    override fun logOverflowMenuCompareClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int) {}

    override fun logDisplayModeChanged(conditionData: MNCSearchConditionData, displayMode: MNCDisplayMode) {}

    override fun logErrorView(conditionData: MNCSearchConditionData) {}

    override fun logEmptyView(conditionData: MNCSearchConditionData) {}

    /**
     * The statusCode is passed through untouched; this class gives no meaning to any of its
     * values.
     */
    override fun logEmptyViewAction(conditionData: MNCSearchConditionData, statusCode: Int) {}

    override fun logCrossPropertyBackfillDisplayed(
        conditionData: MNCSearchConditionData,
        crossProperty: MNCAppProperty
    ) {}

    override fun logFilterClicked(conditionData: MNCSearchConditionData, filterTitle: String) {}

    override fun logItemDisplayed(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int) {}

    /**
     * Here targetType is nullable, while logPromotionClicked, logIntentDdClicked and
     * logMerchantDdClicked take it non-null. An override must therefore handle a missing target
     * for items only.
     */
    override fun logItemClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int, targetType: String?) {}

    /**
     * The category may be null; the empty body accepts that, but an override must check it before
     * reading it.
     */
    override fun logCategoryClicked(conditionData: MNCSearchConditionData, category: MNCCategory?) {}

    /**
     * Takes a filter text and a selection flag rather than an MNCEvent, unlike
     * logEventDdDisplayed; logEventClicked takes the same pair.
     */
    override fun logEventDisplay(conditionData: MNCSearchConditionData, filterText: String, isSelected: Boolean) {}

    override fun logPromotionDisplayed(conditionData: MNCSearchConditionData, promotion: MNCPromotion, position: Int) {}

    override fun logPromotionClicked(conditionData: MNCSearchConditionData, promotion: MNCPromotion, position: Int, targetType: String) {}

    override fun logIntentDdDisplayed(conditionData: MNCSearchConditionData, intentDd: MNCIntentNativeAds, position: Int) {}

    override fun logIntentDdClicked(conditionData: MNCSearchConditionData, intentDd: MNCIntentNativeAds, position: Int, targetType: String) {}

    override fun logRelatedStoreDdDisplayed(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int) {}

    override fun logRelatedStoreDdClicked(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int) {}

    override fun logMerchantDdDisplayed(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int) {}

    override fun logMerchantDdClicked(conditionData: MNCSearchConditionData, merchant: MNCSeller, position: Int, targetType: String) {}

    /**
     * No position is passed here, unlike the other merchant callbacks.
     */
    override fun logMerchantDdMoreClicked(conditionData: MNCSearchConditionData, merchant: MNCSeller) {}

    override fun logCouponDdDisplayed(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int) {}

    override fun logCouponDdClicked(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int) {}

    override fun logEventDdDisplayed(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int) {}

    override fun logEventDdClicked(conditionData: MNCSearchConditionData, event: MNCEvent, position: Int) {}

    override fun logSmartCollectionDdDisplayed(conditionData: MNCSearchConditionData, smartCollection: MNCSmartCollection, position: Int) {}

    override fun logSmartCollectionDdClicked(conditionData: MNCSearchConditionData, smartCollection: MNCSmartCollection, position: Int) {}

    /**
     * One callback serves both values of isLiked, so an override must branch on it to tell the two
     * actions apart; logProductLiked follows the same pattern.
     */
    override fun logMerchantDdLiked(conditionData: MNCSearchConditionData, merchant: MNCSeller, isLiked: Boolean) {}

    override fun logCampaignDdDisplayed(conditionData: MNCSearchConditionData, campaign: MNCCampaign, position: Int) {}

    override fun logCampaignDdClicked(conditionData: MNCSearchConditionData, campaign: MNCCampaign, position: Int) {}

    /**
     * Clicked and closed take identical arguments, so only the method called tells the two
     * outcomes apart.
     */
    override fun logSurveyDdClicked(conditionData: MNCSearchConditionData, config: MNCQuestionnaireConfig, position: Int) {}

    override fun logSurveyDdClosed(conditionData: MNCSearchConditionData, config: MNCQuestionnaireConfig, position: Int) {}

    override fun logEventClicked(conditionData: MNCSearchConditionData, filterText: String, isSelected: Boolean) {}

    override fun logItemLongClicked(conditionData: MNCSearchConditionData, product: MNCProduct, position: Int) {}

    override fun logBackGlobalClicked(conditionData: MNCSearchConditionData) {}

    override fun logCategorySelectorSwiped(conditionData: MNCSearchConditionData) {}

    /**
     * The searchResult may be null, as in logQueryCount; an override that reads result data must
     * handle that case.
     */
    override fun logScreen(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult?) {}

    override fun logQueryCount(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult?) {}

    /**
     * The offset is not checked here for zero or negative values.
     */
    override fun logLoadMore(conditionData: MNCSearchConditionData, offset: Int) {}

    /**
     * The filter type and the whole filter set arrive together rather than one filter at a time.
     */
    override fun logFiltersConfirmed(conditionData: MNCSearchConditionData, filterType: MNCFilterType, filterSet: MNCUiFilterSet) {}

    override fun logMoreButtonClicked(conditionData: MNCSearchConditionData, product: MNCProduct, action: MNCMoreButtonAction) {}

    override fun logProductLiked(conditionData: MNCSearchConditionData, product: MNCProduct, isLiked: Boolean) {}

    /**
     * Takes no position, so an override can identify the swipe only by the product and
     * conditionData.
     */
    override fun logProductImageSwipeIdle(conditionData: MNCSearchConditionData, product: MNCProduct) {}
}
