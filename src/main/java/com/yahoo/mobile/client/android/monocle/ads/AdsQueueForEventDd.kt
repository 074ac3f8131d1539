/*
 * Builds event ads for the events of a search result, each carrying the images of all products
 * linked to that event. The init block groups products by event id and concatenates every image of
 * those products for each id. It then emits a holder for each result event that
 * shouldDisplayEventDd accepts, in the order of the result. onAppendExcludeIds reports the event
 * id of a holder.
 */
package com.yahoo.mobile.client.android.monocle.ads

import androidx.annotation.VisibleForTesting
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

/**
 * Event ads, each with the images of the products in that event
 */
internal class AdsQueueForEventDd(
    session: DistinctAdsQueue.Session,
    products: List<MNCProduct>,
    searchResult: MNCSearchResult
) : DistinctAdsQueue(session) {
    private val productsByEventId = LinkedHashMap<String, MutableList<MNCProduct>>()
    private val imagesByEventId = LinkedHashMap<String, MutableList<MNCImageDimensions>>()

    @VisibleForTesting
    fun shouldDisplayEventDd(event: MNCEvent): Boolean {
        val eventId = event.id
        if (hasAllocated(eventId)) {
            return false
        }
        val eventProducts = productsByEventId[eventId] ?: return false
        if (eventProducts.isEmpty()) {
            return false
        }
        val eventImages = imagesByEventId[eventId] ?: return false
        return eventImages.isNotEmpty()
    }

    override fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct) {
        excludeIds += adsHolder.events.first().id
    }

    init {
        products.forEach { mncProduct: MNCProduct ->
            mncProduct.events.forEach { mncEvent: MNCEvent ->
                val eventId = mncEvent.id
                productsByEventId.getOrPut(eventId) { mutableListOf() }.add(mncProduct)
            }
        }
        productsByEventId.forEach { (eventId, products) ->
            val imagesDimensions = mutableListOf<MNCImageDimensions>()
            products.forEach { mncProduct ->
                imagesDimensions.addAll(mncProduct.images)
            }
            imagesByEventId[eventId] = imagesDimensions
        }
        searchResult.events.asSequence().filter(::shouldDisplayEventDd).forEach { event ->
            val images = imagesByEventId[event.id]
            if (images != null) {
                plusAssign(
                    MNCProduct.Builder()
                        .setId("event_dd")
                        .setEvents(listOf(event.copy(images = images)))
                        .build()
                )
            }
        }
    }
}
