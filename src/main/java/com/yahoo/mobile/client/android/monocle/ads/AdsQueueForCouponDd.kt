/*
 * Builds coupon ads, one for each event group id found among the given products. The init block
 * indexes products and events by group id and gathers getImages(maxImagesPerProduct) of each
 * product per group. It then keeps the events accepted by shouldDisplayCouponDd and emits them
 * with the largest product count first. Both indexes must be filled before the filter and sort
 * run, since both read them.
 */
package com.yahoo.mobile.client.android.monocle.ads

import androidx.annotation.VisibleForTesting
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * Coupon ads, grouped by event group id
 */
internal class AdsQueueForCouponDd(
    session: DistinctAdsQueue.Session,
    products: List<MNCProduct>,
    /**
     * Max number of images taken from each product.
     */
    maxImagesPerProduct: Int = 2
) : DistinctAdsQueue(session) {
    private val eventsByGroupId = LinkedHashMap<String, MNCEvent>()
    private val productsByGroupId = LinkedHashMap<String, MutableList<MNCProduct>>()
    private val imagesByGroupId = LinkedHashMap<String, MutableList<MNCImageDimensions>>()

    @VisibleForTesting
    fun createDisplayPriority(event: MNCEvent): Int {
        // A group listed on five products comes before one listed on two; a group that is not
        // indexed scores zero.
        return productsByGroupId[event.groupId]?.size ?: 0
    }

    @VisibleForTesting
    fun shouldDisplayCouponDd(event: MNCEvent): Boolean {
        val groupId = event.groupId
        if (hasAllocated(groupId)) {
            return false
        }
        if (!event.isCoupon) {
            return false
        }
        if (event.url.isEmpty()) {
            return false
        }
        if (event.shortDescription.isEmpty()) {
            return false
        }
        val eventProducts = productsByGroupId[groupId] ?: return false
        if (eventProducts.isEmpty()) {
            return false
        }
        val images = imagesByGroupId[groupId] ?: return false
        return images.isNotEmpty()
    }

    override fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct) {
        adsHolder.events.firstOrNull()?.groupId?.let { excludeIds += it }
    }

    init {
        products.forEach { mncProduct: MNCProduct ->
            mncProduct.events.forEach { mncEvent: MNCEvent ->
                val groupId = mncEvent.groupId
                productsByGroupId.getOrPut(groupId) { mutableListOf() }.add(mncProduct)
                // When several products carry an event with the same group id, the event from the
                // last product visited is kept.
                eventsByGroupId[groupId] = mncEvent
            }
        }
        productsByGroupId.forEach { (groupId, products) ->
            val imagesDimensions = mutableListOf<MNCImageDimensions>()
            products.forEach { mncProduct ->
                imagesDimensions.addAll(mncProduct.getImages(maxImagesPerProduct))
            }
            imagesByGroupId[groupId] = imagesDimensions
        }
        eventsByGroupId.values.asSequence()
            .filter(::shouldDisplayCouponDd)
            .sortedByDescending(::createDisplayPriority)
            .forEach { mncEvent ->
                val images = imagesByGroupId[mncEvent.groupId]
                if (images != null) {
                    plusAssign(MNCProduct.buildProduct {
                        id = "coupon_dd"
                        setEvents(listOf(mncEvent))
                        setImages(images)
                    })
                }
            }
    }
}
