/*
 * Sends image-search result analytics for the similar-products panel that opens from one selected
 * bounding-box label. The label's recognition title becomes content_name on the dismiss, click and
 * screen events. Every event is built from the tracker's own default-constructed
 * MNCSearchConditionData rather than from the conditionData argument, so send() checks that
 * object's uiSpec. Display, sort, swipe and entrance callbacks send nothing here.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.fragment.IMNCSimilarPanelTracker
import com.yahoo.mobile.client.android.monocle.fragment.MNCSimilarProductsSortType
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import kotlin.math.max

class SimilarProductsImageSearchTracker(private val selectedLabel: BoundingBoxLabel) :
        IMNCSimilarPanelTracker {
    /**
     * Built once per tracker and shared by the dismiss, click and like events; logScreen gets its
     * own params through createScreenView instead.
     */
    private val trackingParams = MNCTrackingParams.Builder.buildTrackingParams { setSpaceId(MNCSpaceId.ImageSearchResult) }
    private val conditionData = MNCSearchConditionData()

    override fun logDismissed(conditionData: MNCSimilarProductsConditionData, loadedAt: Long, totalCount: Int) {
        // Dismiss reuses the item-click event name and is told apart by the link position "close".
        // With loadedAt = 0, num is -1. Otherwise num is totalCount; for example, loadedAt 1500 ms
        // before now gives time 1500. Time is clamped to 0 if loadedAt lies ahead of the clock.
        TrackEventName.ImageSearchResultItemClicked.createEvent(trackingParams, this.conditionData)
                .withContentName(selectedLabel.recognition.title)
                .withNum(if (loadedAt > 0) totalCount else -1)
                .withLinkPosition("close")
                .withTime(max(0L, System.currentTimeMillis() - loadedAt))
                .send()
    }

    override fun logItemDisplayed(conditionData: MNCSimilarProductsConditionData, product: MNCProduct, targetType: String, ccode: String, totalCount: Int) {
    }

    override fun logItemClicked(conditionData: MNCSimilarProductsConditionData, product: MNCProduct, position: Int, totalCount: Int) {
        // The raw position goes into link_position without the +1 offset that
        // withLinkPosition(position, total) applies. A missing request id or ROI becomes "na".
        TrackEventName.ImageSearchResultItemClicked.createEvent(trackingParams, this.conditionData)
                .withContentName(selectedLabel.recognition.title)
                .withNum(totalCount)
                .withTargetId(product.id)
                .withLinkPosition(position)
                .withProperty(product)
                .withContentId(product.imageSearchRequestId ?: "na")
                .withContentCatPath(product.imageSearchRoi ?: "na")
                .send()
    }

    override fun logProductLiked(conditionData: MNCSimilarProductsConditionData, product: MNCProduct, isLiked: Boolean) {
        TrackEventName.ImageSearchResultLikeClicked.createEvent(trackingParams, this.conditionData)
                .withTargetId(product.id)
                .withTargetStatus(if (isLiked) MNCTrackTargetStatus.Add else MNCTrackTargetStatus.Remove)
                .withProperty(product)
                .send()
    }

    override fun logSortButtonClicked(conditionData: MNCSimilarProductsConditionData, sortType: MNCSimilarProductsSortType) {
    }

    override fun logScreen(conditionData: MNCSimilarProductsConditionData) {
        // Sending a screen view sets the shared lastSpaceId to the ImageSearchResult space id, so
        // events sent after it report that id.
        TrackEventName.ImageSearchResultDisplayed.createScreenView(MNCSpaceId.ImageSearchResult, this.conditionData)
                .withSpaceId()
                .withScreenName()
                .withContentName(selectedLabel.recognition.title)
                .send()
    }

    override fun logSwipeToFull(conditionData: MNCSimilarProductsConditionData) {
    }

    override fun logImageSearchEntranceClicked(conditionData: MNCSimilarProductsConditionData) {
    }
}
