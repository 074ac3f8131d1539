/*
 * Converts Uther promotion data into MNCPromotion objects. The constructor indexes cross-store
 * promotions by id, dropping those without one, and takes the tag name of the first promotion
 * whose tag weight is zero. Both convert methods look up tag data in that index, but only
 * cross-store conversion rewrites weights.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCPromotionType
import com.yahoo.mobile.client.android.monocle.model.uther.UtherCrossStorePromotion
import com.yahoo.mobile.client.android.monocle.model.uther.UtherProductPromotion

internal class UtherCrossStorePromotionConverter(
    utherCrossStorePromotions: List<UtherCrossStorePromotion>
) {
    /**
     * If two promotions share an id, toMap keeps the later one.
     */
    private val promotionsById: Map<String, UtherCrossStorePromotion> = utherCrossStorePromotions
        .mapNotNull {
            val id = it.id ?: return@mapNotNull null
            id to it
        }
        .toMap()
    private val weightZeroPromotion: UtherCrossStorePromotion? = utherCrossStorePromotions
        .firstOrNull {
            it.tag?.weight == 0
        }
    /**
     * Null when no tag has weight zero; every zero-weight tag then gets -1 below.
     */
    val weightZeroTagName = weightZeroPromotion?.tag?.name

    fun convertCrossStorePromotions(
        crossPromoActIds: List<String>?
    ): List<MNCPromotion>? = crossPromoActIds?.mapNotNull {
        val promotionFromUther = promotionsById[it]
        val tagFromUther = promotionFromUther?.tag ?: return@mapNotNull null
        MNCPromotion.buildPromotion {
            val tagName = tagFromUther.name.orEmpty()
            id = it
            // Weight 0 is kept only for the tag of the first weight-zero promotion
            tagWeight = when (tagFromUther.weight) {
                // E.g. tags "A" then "B", both weight 0: "A" keeps 0, "B" becomes -1.
                0 -> when (tagName) {
                    weightZeroTagName -> 0
                    else -> -1
                }
                null -> -1
                else -> tagFromUther.weight
            }
            this.tagName = tagName
            type = MNCPromotionType.Cross
        }
    }

    fun convertPromotion(promotion: UtherProductPromotion?): MNCPromotion? =
        promotion?.let {
            // This return exits convertPromotion itself, not just the let block.
            val promotionId = it.id ?: return null
            val audienceType = promotion.audienceType
            val promotionFromUther = promotionsById[promotionId]
            val tagFromUther = promotionFromUther?.tag
            MNCPromotion.buildPromotion {
                id = promotionId
                bannerUrl = promotion.bannerUrl
                // Missing or unparsable times and price become zero.
                endTime = promotion.endTime?.toLongOrNull() ?: 0
                startTime = promotion.startTime?.toLongOrNull() ?: 0
                title = promotion.title
                price = promotion.price?.toFloatOrNull() ?: 0.0f
                url = promotion.url
                shortDescription = promotion.shortDescription
                tagName = tagFromUther?.name
                tagWeight = tagFromUther?.weight
                type = MNCPromotionType.fromValue(audienceType)
            }
        }
}
