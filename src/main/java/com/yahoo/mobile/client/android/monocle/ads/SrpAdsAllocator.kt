/*
 * Builds one page of search results with native ad cards mixed among the products.
 * getProductsWithAds has createNativeAds build one AdsQueue per ad kind, each turned off by search
 * conditions or app property, and merge them into an SrpAdsQueue that shares the session. It polls
 * one ad per adsInterval slots of the page limit, then mixProductWithNativeAds splices the ads
 * into the products. The session outlives single calls, so the distinct queues can remember ads
 * from earlier pages until clearAllocationHistory resets it.
 */
package com.yahoo.mobile.client.android.monocle.ads

import androidx.annotation.VisibleForTesting

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * SrpAdsAllocator is the allocation tool in this SRP ads module.
 * It allocates all sorts of native ads for each SRP page, and it knows the whole history of
 * previous allocation.
 */
class SrpAdsAllocator @JvmOverloads constructor(
        private val property: MNCAppProperty,
        private val enableCampaignDd: Boolean = true,
        private val adsInterval: Int = 10,
        private val adsMinDistance: Int = 3,
        private val session: SrpAdsQueue.Session = SrpAdsQueue.Session()) {

    /**
     * Empties the shared session, so the distinct queues forget every ad handed out on earlier
     * pages.
     */
    fun clearAllocationHistory() {
        session.clear()
    }

    /**
     * The second value is the number of ads added: 20 products plus 2 ads gives 22 items and a
     * count of 2. An empty product list returns no ads and builds no queues.
     */
    fun getProductsWithAds(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult): Pair<List<MNCProduct>, Int> {
        val products = searchResult.products
        if (products.isEmpty()) {
            return Pair(emptyList(), 0)
        }
        val nativeAds = createNativeAds(conditionData, products, searchResult)
        val productWithNativeAds = mixProductWithNativeAds(products, nativeAds)
        return Pair(productWithNativeAds, productWithNativeAds.size - products.size)
    }

    @VisibleForTesting
    fun mixProductWithNativeAds(products: List<MNCProduct>, nativeAds: List<MNCProduct>): List<MNCProduct> {
        val productWithAds = mutableListOf<MNCProduct>()
        // With the defaults, a page of fewer than 13 products gets its ads appended after the
        // products instead of interleaved.
        if (products.size < adsInterval + adsMinDistance) {
            productWithAds.addAll(products)
            productWithAds.addAll(nativeAds)
        } else {
            val nativeAdsPosition = mutableMapOf<Int, MNCProduct>()
            nativeAds.forEachIndexed { index, ad ->
                val position = ad.intentNativeAds?.position ?: (adsInterval * (index + 1))
                nativeAdsPosition[position] = ad
            }
            // An ad whose position equals a product index is inserted at that index of the output
            // list built so far. Removing it from the map ensures it is placed only once and is
            // not appended again below.
            products.forEachIndexed { index, product ->
                if (nativeAdsPosition.containsKey(index)) {
                    nativeAdsPosition.remove(index)?.let {
                        productWithAds.add(index, it)
                    }
                }
                productWithAds.add(product)
            }
            // Ads whose positions no product index reached, such as positions past the last
            // product, go to the end in the order they were first put in the map.
            productWithAds.addAll(nativeAdsPosition.values)
        }
        return productWithAds
    }

    @VisibleForTesting
    fun createNativeAds(conditionData: MNCSearchConditionData, products: List<MNCProduct>, searchResult: MNCSearchResult): List<MNCProduct> {
        // The queues are rebuilt for every page, and the distinct ones get their own part of the
        // long-lived session.
        val intentDd = AdsQueueForIntentDd(conditionData)
        val smartCollectionDd = createQueueOfSmartCollectionDd(session.distinctSmartCollectionDds, conditionData, searchResult)
        val campaignDd = createQueueOfCampaignDd(session.distinctCampaignDds, conditionData, products, searchResult)
        val dynamicPromoDd = createQueueOfPromotionDd(session.distinctPromotionDds, products, searchResult)
        val eventDd = createQueueOfEventDd(session.distinctEventDds, products, searchResult)
        val nativeStoreDd = createQueueOfRelatedStoreDd(session.distinctRelatedStoreDds, conditionData, products, searchResult)
        val keywordDd = createQueueOfKeywordDd(conditionData, searchResult)
        val couponDd = createQueueOfCouponDd(session.distinctCouponDds, conditionData, products)
        val attributeDd = createQueueOfAttributeDd(conditionData, searchResult)

        val allNativeAdsQueue = SrpAdsQueue(session,
                intentDd,
                smartCollectionDd,
                dynamicPromoDd,
                campaignDd,
                nativeStoreDd,
                keywordDd,
                couponDd,
                attributeDd,
                eventDd)

        val nativeAdsResult = mutableListOf<MNCProduct>()
        // The ad count is the integer quotient of limit by adsInterval: a limit of 30 gives 3
        // polls and a limit of 9 gives none. A poll that returns null adds nothing, so a page can
        // get fewer ads.
        for (i in 0 until (conditionData.limit / adsInterval)) {
            allNativeAdsQueue.poll()?.let { nativeAdsResult.add(it) }
        }
        return nativeAdsResult
    }

    @VisibleForTesting
    fun createQueueOfSmartCollectionDd(session: DistinctAdsQueue.Session, conditionData: MNCSearchConditionData, searchResult: MNCSearchResult): AdsQueue {
        if (!conditionData.uiSpec.showSmartCollection) {
            return EmptyAdsQueue
        }
        return AdsQueueForSmartCollectionDd(session, conditionData, searchResult)
    }

    @VisibleForTesting
    fun createQueueOfCampaignDd(session: DistinctAdsQueue.Session, conditionData: MNCSearchConditionData, products: List<MNCProduct>, searchResult: MNCSearchResult): AdsQueue {
        // Campaign ads are off when disabled at construction or when the search is already scoped
        // to a campaign.
        if (!enableCampaignDd || conditionData.campaign != null) {
            return EmptyAdsQueue
        }
        return AdsQueueForCampaignDd(session, products, searchResult)
    }

    @VisibleForTesting
    fun createQueueOfPromotionDd(session: DistinctAdsQueue.Session, products: List<MNCProduct>, searchResult: MNCSearchResult): AdsQueue {
        return AdsQueueForPromotionDd(session, property, products, searchResult)
    }

    @VisibleForTesting
    fun createQueueOfEventDd(session: DistinctAdsQueue.Session, products: List<MNCProduct>, searchResult: MNCSearchResult): AdsQueue {
        return AdsQueueForEventDd(session, products, searchResult)
    }

    @VisibleForTesting
    fun createQueueOfRelatedStoreDd(session: DistinctAdsQueue.Session, conditionData: MNCSearchConditionData, products: List<MNCProduct>, searchResult: MNCSearchResult): AdsQueue {
        // Related store ads apply only to the Sas and Store properties, and not while searching
        // inside a store or seller.
        return when (property) {
            MNCAppProperty.Sas, MNCAppProperty.Store -> {
                if (conditionData.isInStoreOrSeller) EmptyAdsQueue else AdsQueueForRelatedStoreDd(session, products, searchResult)
            }
            else -> EmptyAdsQueue
        }
    }

    @VisibleForTesting
    fun createQueueOfKeywordDd(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult): AdsQueue {
        // Keyword ads need a keyword search that is not narrowed by a campaign, an ndd group or a
        // barcode.
        if (!conditionData.hasKeyword ||
                conditionData.campaign != null ||
                !conditionData.nddGroupId.isNullOrEmpty() ||
                !conditionData.barCode.isNullOrEmpty()) {
            return EmptyAdsQueue
        }
        return AdsQueueForKeywordDd(searchResult)
    }

    @VisibleForTesting
    fun createQueueOfCouponDd(session: DistinctAdsQueue.Session, conditionData: MNCSearchConditionData, products: List<MNCProduct>): AdsQueue {
        return when (property) {
            MNCAppProperty.Auction -> {
                // Coupon ads apply only to Auction, need the global config flag, and are skipped
                // inside a store or seller.
                if (MNCConfigManager.isEnableCouponDd && !conditionData.isInStoreOrSeller) {
                    AdsQueueForCouponDd(session, products)
                } else {
                    EmptyAdsQueue
                }
            }
            else -> EmptyAdsQueue
        }
    }

    @VisibleForTesting
    fun createQueueOfAttributeDd(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult): AdsQueue {
        // Attribute ads are the reverse of keyword ads: they apply only to keywordless searches
        // with no attribute filter, campaign, ndd group or barcode.
        if (conditionData.hasKeyword ||
                conditionData.filterSet.attributes.isNotEmpty() ||
                conditionData.campaign != null ||
                !conditionData.nddGroupId.isNullOrEmpty() ||
                !conditionData.barCode.isNullOrEmpty()) {
            return EmptyAdsQueue
        }
        return AdsQueueForAttributeDd(searchResult)
    }

}
