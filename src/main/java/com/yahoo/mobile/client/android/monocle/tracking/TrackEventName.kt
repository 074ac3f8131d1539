/*
 * Lists fixed analytics event names and builds a TrackEvent for one of them, either as a plain
 * event or as a screen view. Each factory reads appProperty and the tracking delegate from
 * MonocleEnvironment.config at call time, so a config change only affects events created
 * afterwards. The caller then chains with* builders on the returned TrackEvent and calls send().
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * eventName is private; it leaves the enum only as the name of a TrackEvent built here.
 */
enum class TrackEventName(private val eventName: String) {
    SearchListing("ssdk_searchlisting_view_classic"),
    SearchNoResult("ssdk_searchnoresult"),
    SearchErrorPage("ssdk_searcherror"),
    BoothSearchNoResult("ssdk_booth_searchnoresult"),
    BoothEmptyViewActionClicked("ssdk_booth_searchnoresult_click"),
    SearchMerchantNoResult("ssdk_searchboothnoresult_view_classic"),
    SearchMerchantListing("ssdk_searchbooth_view_classic"),
    Similar("ssdk_searchsimilar_view_classic"),
    SimilarItemClick("ssdk_searchsimilar_item_click"),
    MerchantListingSortClicked("ssdk_searchbooth_filter_option"),
    MerchantListingItemClicked("ssdk_searchbooth_booth_click"),
    MerchantListingLikeClicked("ssdk_searchbooth_follow_click"),
    SearchViewDisplayedInBooth("ssdk_booth_searchstart_display"),
    SearchViewDisplayed("ssdk_common_searchstart_display"),
    EmptyViewActionClicked("ssdk_searchnoresult_click"),
    ProductComparisonDisplayed("ssdk_compareproduct_view_classic"),
    ProductComparisonItemClicked("ssdk_compareproduct_item_click"),
    ProductComparisonItemDeleted("ssdk_compareproduct_item_delete"),
    ProductComparisonLikeButtonClicked("ssdk_compareproduct_item_follow"),
    ImageSearchUpdateDisplayed("ssdk_imagesearch_start_display"),
    ImageSearchUpdateOptionClicked("ssdk_imagesearch_start_click"),
    ImageSearchDialogOptionClicked("ssdk_imagesearch_version_display"),
    ImageSearchDetectDisplayed("ssdk_imagesearch_detect_display"),
    ImageSearchDetectView("ssdk_imagesearch_detect_view"),
    ImageSearchDetectLabelClicked("ssdk_imagesearch_detect_click"),
    ImageSearchDetectOptionClicked("ssdk_imagesearch_option_click"),
    ImageSearchResultDisplayed("ssdk_imagesearch_view_classic"),
    /**
     * Also used for the similar-products dismiss event, which is marked by the link position
     * "close".
     */
    ImageSearchResultItemClicked("ssdk_imagesearch_view_click"),
    ImageSearchResultLikeClicked("ssdk_imagesearch_follow_click"),
    StartImageSearch("ssdk_searchstart_image_search"),
    StartVoiceSearch("ssdk_searchstart_voice_search"),
    BucketTest("Experiment");

    /**
     * Events keep at most 9 parameters and screen views 7. isDebug is read from
     * MNCConfigManager each time an event is created, not cached.
     */
    fun createEvent(trackingParams: MNCTrackingParams, conditionData: MNCSearchConditionData): TrackEvent {
        // Uses the caller's tracking params unchanged, so withSpaceId and withScreenName read from
        // them.
        return TrackEvent(
            MNCTrackEventType.Event,
            this.eventName,
            conditionData,
            trackingParams,
            MNCTrackEventArgs(maxParameters = MNCTrackEventArgs.MAX_PARAMETERS_FOR_EVENT, throwIfParamsOverflow = MNCConfigManager.getInstance().isDebug),
            MonocleEnvironment.config.appProperty,
            MonocleEnvironment.config.trackingDelegate
        )
    }

    /**
     * Ignores any caller params and builds new ones holding only this space id. withScreenName and
     * withSpaceId on the result read from these new params, and send() stores this space id in
     * lastSpaceId.
     */
    fun createScreenView(spaceId: MNCSpaceId, conditionData: MNCSearchConditionData): TrackEvent {
        return TrackEvent(
            MNCTrackEventType.ScreenView,
            this.eventName,
            conditionData,
            MNCTrackingParams.Builder.buildTrackingParams { setSpaceId(spaceId) },
            MNCTrackEventArgs(maxParameters = MNCTrackEventArgs.MAX_PARAMETERS_FOR_SCREEN_VIEW, throwIfParamsOverflow = MNCConfigManager.getInstance().isDebug),
            MonocleEnvironment.config.appProperty,
            MonocleEnvironment.config.trackingDelegate
        )
    }
}
