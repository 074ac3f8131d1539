/*
 * Builds campaign ads for the campaigns of a search result, each holding images taken from the
 * products that list that campaign. The init block groups products by campaign id and collects
 * getImages(2) of each product per id. It then emits one holder for each result campaign that
 * hasAllocated does not report and that has at least one image. onAppendExcludeIds reports the
 * campaign id of a holder.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

/**
 * Campaign ads, each with the images of the products in that campaign
 */
internal class AdsQueueForCampaignDd(
    session: DistinctAdsQueue.Session,
    products: List<MNCProduct>,
    searchResult: MNCSearchResult
) : DistinctAdsQueue(session) {
    private val productsByCampaignId = LinkedHashMap<String, MutableList<MNCProduct>>()
    private val imagesByCampaignId = LinkedHashMap<String, MutableList<MNCImageDimensions>>()

    init {
        products.forEach { mncProduct: MNCProduct ->
            mncProduct.campaigns.forEach { mncCampaign: MNCCampaign ->
                val activityId = mncCampaign.id
                // A product listed under several campaigns is added to the list of each of them.
                productsByCampaignId.getOrPut(activityId) { mutableListOf() }.add(mncProduct)
            }
        }

        productsByCampaignId.forEach { (id, products) ->
            val imagesDimensions = mutableListOf<MNCImageDimensions>()
            products.forEach { mncProduct ->
                imagesDimensions.addAll(mncProduct.getImages(2))
            }
            imagesByCampaignId[id] = imagesDimensions
        }

        // Order follows searchResult.campaigns, so a campaign found only on products never
        // produces an ad.
        for (campaign in searchResult.campaigns.asSequence().filterNot { hasAllocated(it.id) }) {
            val imagesDimensions = imagesByCampaignId[campaign.id]
            if (!imagesDimensions.isNullOrEmpty()) {
                plusAssign(
                    MNCProduct.Builder()
                        .setId("campaign_dd")
                        .setCampaigns(listOf(campaign.copy(images = imagesDimensions.mapNotNull { it.getMaxWidthImage() })))
                        .build()
                )
            }
        }
    }

    override fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct) {
        // Every holder built here carries exactly one campaign, so first() finds it.
        val campaign = adsHolder.campaigns.first()
        excludeIds += campaign.id
    }
}
