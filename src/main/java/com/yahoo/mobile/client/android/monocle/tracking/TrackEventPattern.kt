/*
 * Builds TrackEvents whose names combine a pattern suffix with an MNCTrackEventNameRule, so the
 * same pattern can yield different names on different screens. The two params-based factories
 * resolve the name with MNCTrackEventNameRule.ByPrefix over the given tracking params and keep
 * those params for the event. The internal factory takes an explicit rule and uses params with
 * space id None. As in TrackEventName, the app property, the delegate and the debug overflow flag
 * are read when the event is created.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Patterns are not unique: several constants share one string, so under the same rule they produce
 * identical event names.
 */
enum class TrackEventPattern(private val pattern: String) {
    PageDisplayed("view_classic"),
    PromotionDdDisplayed("promotion_display"),
    PromotionDdClicked("promotion_click"),
    MerchantDdClick("flagship_click"),
    MerchantDdDisplayed("flagship_display"),
    RelatedStoreDdDisplayed("relatedstore_display"),
    RelatedStoreDdClicked("relatedstore_click"),
    SmartCollectionDdDisplayed("collection_display"),
    SmartCollectionDdClicked("collection_click"),
    /**
     * Shares its pattern with PromotionDdDisplayed, and IntentDdClicked likewise shares
     * PromotionDdClicked's, so each pair can only be told apart by its parameters.
     */
    IntentDdDisplayed("promotion_display"),
    IntentDdClicked("promotion_click"),
    CategoryClicked("category_click"),
    ItemClicked("item_click"),
    ItemLongClicked("item_press"),
    ImageSwipe("image_swipe"),
    OverflowButtonClicked("more_click"),
    CompareButtonClicked("compare_click"),
    StartProductComparison("compare_start"),
    FeatureButtonClicked("detail_click"),
    SimilarButtonClicked("similar_click"),
    LikeButtonClicked("follow_click"),
    SortClicked("filter_click"),
    FilterOptionClicked("filter_option"),
    FilterAttributeClicked("stfilter_option"),
    FilterConfirmClicked("filter_confirm"),
    DisplayModeClicked("view_click"),
    AdDisplay("ad_display"),
    AdClick("ad_click"),
    /**
     * This is only the short suffix "full"; the name rule supplies the rest of the event name.
     */
    SwipeToFull("full"),
    QueryCount("query_count"),
    ResearchDisplayed("research_display"),
    ResearchClicked("research_click"),
    CampaignDdDisplayed("coupon_display"),
    CampaignDdClicked("coupon_click"),
    AttributeDdDisplayed("attribute_display"),
    AttributeDdClicked("attribute_click"),
    LoadMore("item_loadmore"),
    MoreButtonClicked("options_click"),
    SurveyDdClicked("survey_click"),
    SurveyDdClosed("survey_close"),
    AttributeNameClicked("stdata_click"),
    AttributeValueClicked("stdata_option"),
    SearchCancelClicked("cancel_click"),
    SearchAutoFillClicked("autofill_click"),
    SearchFromKeypad("keypad_search"),
    SearchFromHistory("history_search"),
    SearchFromCategory("category_search"),
    SearchFromCluster("cluster_search"),
    SearchFromKeyword("keyword_search"),
    SearchFromPromotionLink("promotion_link"),
    SearchFromPopular("hot_search"),
    SearchFromMerchant("booth_search"),
    /**
     * The cross-property patterns are bare words such as "click", so they depend on the name rule
     * to tell one screen's click from another's.
     */
    CrossPropertyItemClicked("click"),
    CrossPropertySwiped("swipe"),
    CrossPropertyMoreButtonClicked("more"),
    CrossPropertyBackfillDisplayed("backfill"),
    SimilarItemDisplayed("item_display"),
    EventDisplay("event_display"),
    EventClicked("event_filter"),
    EventDdDisplay("eventDD_display"),
    EventDdClicked("eventDD_click"),
    /**
     * CouponDdDisplayed and CouponDdClicked repeat the strings of CampaignDdDisplayed and
     * CampaignDdClicked.
     */
    CouponDdDisplayed("coupon_display"),
    CouponDdClicked("coupon_click");

    /**
     * The name is resolved once, when the event is created, from the prefix carried by
     * trackingParams.
     */
    fun createEvent(trackingParams: MNCTrackingParams, conditionData: MNCSearchConditionData): TrackEvent {
        return TrackEvent(
            MNCTrackEventType.Event,
            MNCTrackEventNameRule.ByPrefix(trackingParams).getEventName(this.pattern),
            conditionData,
            trackingParams,
            MNCTrackEventArgs(maxParameters = MNCTrackEventArgs.MAX_PARAMETERS_FOR_EVENT, throwIfParamsOverflow = MNCConfigManager.getInstance().isDebug),
            MonocleEnvironment.config.appProperty,
            MonocleEnvironment.config.trackingDelegate
        )
    }

    /**
     * Unlike TrackEventName.createScreenView, this keeps the caller's params. send() therefore
     * sets lastSpaceId to their space id, and the screen-name builders read from them.
     */
    fun createScreenView(trackingParams: MNCTrackingParams, conditionData: MNCSearchConditionData): TrackEvent {
        return TrackEvent(
            MNCTrackEventType.ScreenView,
            MNCTrackEventNameRule.ByPrefix(trackingParams).getEventName(this.pattern),
            conditionData,
            trackingParams,
            MNCTrackEventArgs(maxParameters = MNCTrackEventArgs.MAX_PARAMETERS_FOR_SCREEN_VIEW, throwIfParamsOverflow = MNCConfigManager.getInstance().isDebug),
            MonocleEnvironment.config.appProperty,
            MonocleEnvironment.config.trackingDelegate
        )
    }

    /**
     * For events named by the given rule instead of tracking params; uses tracking params with space id None.
     */
    internal fun createEvent(nameRule: MNCTrackEventNameRule, conditionData: MNCSearchConditionData): TrackEvent {
        // At most 9 parameters, the same as the params-based createEvent. Only the rule decides the name
        // here.
        return TrackEvent(
            MNCTrackEventType.Event,
            nameRule.getEventName(this.pattern),
            conditionData,
            MNCTrackingParams.Builder.buildTrackingParams { setSpaceId(MNCSpaceId.None) },
            MNCTrackEventArgs(maxParameters = MNCTrackEventArgs.MAX_PARAMETERS_FOR_EVENT, throwIfParamsOverflow = MNCConfigManager.getInstance().isDebug),
            MonocleEnvironment.config.appProperty,
            MonocleEnvironment.config.trackingDelegate
        )
    }
}
