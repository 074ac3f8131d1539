/*
 * Builds a queue of promotion holder products from a search result, one holder per eligible
 * promotion. The constructor first groups the given products under every promotion id they carry
 * and gathers their images per id. It then filters the search result's promotions through
 * shouldDisplayPromotionDd, orders them by createDisplayPriority from highest to lowest, and
 * enqueues a "promotion_dd" holder wrapping an enriched copy of each promotion. Polling a holder
 * records its promotion id in the shared session, so queues built later on that session skip it.
 */
package com.yahoo.mobile.client.android.monocle.ads

import androidx.annotation.VisibleForTesting
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

class AdsQueueForPromotionDd(
    session: Session,
    private val property: MNCAppProperty,
    products: List<MNCProduct>,
    searchResult: MNCSearchResult,
    private val crossPromoWeight: Int = 1000
) : DistinctAdsQueue(session) {

    /**
     * A product carrying several promotions is listed under each of their ids, and a product
     * naming the same id twice is added twice.
     */
    private val productsByPromotionId = mutableMapOf<String, MutableList<MNCProduct>>()
    private val imagesByPromotionId = mutableMapOf<String, MutableList<MNCImageDimensions>>()

    init {
        for (product in products) {
            for (promotion in product.promotions) {
                productsByPromotionId.getOrPut(promotion.id) { mutableListOf() }.add(product)
            }
        }
        for ((promotionId, list) in productsByPromotionId) {
            // All images of the grouped products are joined in product order, with duplicates
            // kept.
            imagesByPromotionId[promotionId] = list.fold(mutableListOf()) { acc, mncProduct ->
                acc.addAll(mncProduct.images)
                acc
            }
        }
        // Eligibility is judged once, here, against the session exclusions as they stand now; ids
        // polled later do not remove holders already enqueued.
        searchResult
            .promotions
            .asSequence()
            .filter { shouldDisplayPromotionDd(it) }
            .sortedWith(Comparator { o1, o2 ->
                createDisplayPriority(o2) compareTo createDisplayPriority(o1)
            })
            .filter { promotion ->
                val promotionId = promotion.id
                // shouldDisplayPromotionDd has already required non-empty entries for both maps,
                // so every promotion that reaches this point passes.
                imagesByPromotionId[promotionId] != null &&
                    productsByPromotionId[promotionId] != null
            }
            .forEach { promotion ->
                val promotionId = promotion.id
                val images = imagesByPromotionId[promotionId]
                val products = productsByPromotionId[promotionId]

                // These calls only narrow the map lookups to non-null types for the builder below.
                requireNotNull(images)
                requireNotNull(products)

                // The seller comes from the first product grouped under this promotion. A blank
                // short description falls back to the activityRules of the first promotion listed
                // on that product, which need not be this one.
                plusAssign(
                    MNCProduct.Builder()
                        .setId("promotion_dd")
                        .setPromotions(
                            listOf(
                                promotion.copy(
                                    seller = products.first().extra?.seller,
                                    shortDescription = if (promotion.shortDescription.isNullOrBlank())
                                        products.first().promotions.first().activityRules?.shortDescription
                                    else promotion.shortDescription,
                                    images = images
                                )
                            )
                        )
                        .build()
                )
            }
    }

    @VisibleForTesting
    fun createDisplayPriority(promotion: MNCPromotion): Int = if (promotion.isCrossPromotion) {
        crossPromoWeight
    } else {
        productsByPromotionId[promotion.id]?.size ?: 0
    }

    @VisibleForTesting
    fun shouldDisplayPromotionDd(promotion: MNCPromotion): Boolean {
        val promotionId = promotion.id

        // check exclude ids
        if (hasAllocated(promotionId)) {
            // skip added promotion
            return false
        }

        // skip promotions showing the default banner
        if (property.defaultPromotionUrl == promotion.bannerUrl) {
            return false
        }

        // check product & product image exist.
        if (productsByPromotionId[promotionId].isNullOrEmpty() ||
            imagesByPromotionId[promotionId].isNullOrEmpty()
        ) {
            return false
        }

        // check property
        when (MNCProperty.fromValue(promotion.property)) {
            MNCProperty.Shopping -> {
                val activityType = promotion.activityType
                // Shopping promotions qualify only with activity type 2 or 3, both inclusive.
                // Store promotions need a banner URL, and any other property passes.
                if (activityType !in 2..3) {
                    return false
                }
            }
            MNCProperty.Store -> {
                if (promotion.bannerUrl.isNullOrEmpty()) {
                    return false
                }
            }
            else -> {
                // skip
            }
        }
        return true
    }

    override fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct) {
        // first() would throw on a holder without promotions, but every holder built here carries
        // exactly one.
        excludeIds += adsHolder.promotions.first().id
    }
}
