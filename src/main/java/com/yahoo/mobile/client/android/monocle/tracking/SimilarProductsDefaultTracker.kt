/*
 * Reports similar-products panel callbacks to tracking. Each callback builds an event from a name
 * or pattern, adds fields such as content id, screen name, property and seller, and sends it. Most
 * events use the injected trackingParams and one shared, empty search condition object. The
 * panel's source product supplies the content id, or "na" when it is absent.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.fragment.IMNCSimilarPanelTracker
import com.yahoo.mobile.client.android.monocle.fragment.MNCSimilarProductsSortType
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData

internal class SimilarProductsDefaultTracker(private val trackingParams: MNCTrackingParams) :
    IMNCSimilarPanelTracker {

    /**
     * Created once and never filled here; every event shares it except the start-image-search
     * event.
     */
    private val searchConditionData = MNCSearchConditionData()

    override fun logScreen(conditionData: MNCSimilarProductsConditionData) {
        // Unlike the other callbacks, the screen view takes its space id from MNCSpaceId.Similar
        // rather than from trackingParams.
        TrackEventName.Similar.createScreenView(
            MNCSpaceId.Similar,
            searchConditionData,
        )
            .withSpaceId()
            .withContentId(conditionData.product?.id ?: "na")
            .withScreenName()
            .withProperty()
            .send()
    }

    override fun logSortButtonClicked(
        conditionData: MNCSimilarProductsConditionData,
        sortType: MNCSimilarProductsSortType
    ) {
        // Only the screen name and the sort type as link name are attached; the condition data is
        // not read.
        TrackEventPattern.SortClicked.createEvent(trackingParams, searchConditionData)
            .withScreenName()
            .withLinkName(sortType)
            .send()
    }

    override fun logSwipeToFull(conditionData: MNCSimilarProductsConditionData) {
        TrackEventPattern.SwipeToFull.createEvent(trackingParams, searchConditionData)
            .withContentId(conditionData.product?.id ?: "na")
            .withScreenName()
            .withProperty()
            .withSeller()
            .send()
    }

    override fun logItemDisplayed(
        conditionData: MNCSimilarProductsConditionData,
        product: MNCProduct,
        targetType: String,
        ccode: String,
        totalCount: Int
    ) {
        // The product argument is not read; target type and ccode come from the caller's
        // arguments, and ccode is also passed with the total count to withNum.
        TrackEventPattern.SimilarItemDisplayed.createEvent(trackingParams, searchConditionData)
            .withContentId(conditionData.product?.id ?: "na")
            .withTargetType(targetType)
            .withCcode(ccode)
            .withNum(ccode, totalCount)
            .withScreenName()
            .send()
    }

    override fun logItemClicked(
        conditionData: MNCSimilarProductsConditionData,
        product: MNCProduct,
        position: Int,
        totalCount: Int
    ) {
        // Content id, property and seller describe the panel's source product, while target type,
        // target id and ccode describe the clicked item.
        TrackEventName.SimilarItemClick.createEvent(trackingParams, searchConditionData)
            .withContentId(conditionData.product?.id ?: "na")
            .withTargetType(product.targetType)
            .withTargetId(product)
            .withCcode(product.ccode)
            .withScreenName()
            .withProperty(conditionData.product)
            .withSeller(conditionData.product?.extra?.seller)
            .send()
    }

    override fun logImageSearchEntranceClicked(conditionData: MNCSimilarProductsConditionData) {
        val product = conditionData.product
        // Sends two events in order: first a click with a fixed literal target id, then a
        // start-image-search event with a fresh empty condition and the similar panel as target
        // name.
        TrackEventName.SimilarItemClick.createEvent(trackingParams, searchConditionData)
            .withContentId(product?.id ?: "na")
            .withTargetId("\u5716\u7247\u641c\u5c0b")
            .withScreenName()
            .withProperty(product)
            .withSeller(product?.extra?.seller)
            .send()
        TrackEventName.StartImageSearch
            .createEvent(trackingParams, MNCSearchConditionData())
            .withScreenName()
            .withTargetName(MNCTrackTargetName.SimilarPanel)
            .send()
    }

    override fun logDismissed(conditionData: MNCSimilarProductsConditionData, loadedAt: Long, totalCount: Int) {
        // no impl
    }

    override fun logProductLiked(
        conditionData: MNCSimilarProductsConditionData,
        product: MNCProduct,
        isLiked: Boolean
    ) {
        // isLiked selects Add or Remove as the target status.
        TrackEventPattern.LikeButtonClicked.createEvent(trackingParams, searchConditionData)
            .withContentId(conditionData.product?.id ?: "na")
            .withTargetType(product.targetType)
            .withTargetId(product)
            .withTargetStatus(if (isLiked) MNCTrackTargetStatus.Add else MNCTrackTargetStatus.Remove)
            .withCcode(product.ccode)
            .withScreenName()
            .send()
    }
}
