/*
 * Extensions on MNCProduct that classify a product by its property, map its raw status to
 * MNCProductStatus, and derive promotion facts. Several rely on the first entry of promotions:
 * isFlashSale compares its price with currentPrice, and promotionType reads its activity rules.
 * hasCampaign also reads the MNCConfigManager singleton, so its answer depends on global
 * configuration as well as the product.
 */
package com.yahoo.mobile.client.android.monocle.model

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager

import java.util.Locale

/** The basic promotion with the lowest price; a missing price counts as 0 **/
val MNCProduct.basicPromotionWithLowestPrice: MNCPromotion?
    get() = promotions.filter { it.isBasicPromotion }.minBy { it.price ?: 0f }

/**
 * Whether campaigns are enabled and the product has any campaign
 */
fun MNCProduct.hasCampaign(): Boolean {
    // The configuration flag is checked first, and the && means campaigns is not read when
    // campaigns are disabled.
    return MNCConfigManager.getInstance().isEnableCampaign && campaigns.isNotEmpty()
}

fun MNCProduct.isShopping(): Boolean = property == MNCProperty.Shopping

fun MNCProduct.isAuction(): Boolean = property == MNCProperty.Auction

fun MNCProduct.isStore(): Boolean = property == MNCProperty.Store

fun MNCProduct.isHkShopping(): Boolean = property == MNCProperty.HkDeals

fun MNCProduct.isSas(): Boolean = property == MNCProperty.Sas

fun MNCProduct.isFlashSale(): Boolean {
    // With a first promotion price of 80 and currentPrice 100 this is true; no promotions gives 0
    // and so false, as does 120.
    val firstPromotionPrice = firstPromotionPrice
    return firstPromotionPrice > 0 && firstPromotionPrice < currentPrice
}

fun MNCProduct.getProductStatus(): MNCProductStatus? {
    // Uppercasing with Locale.ENGLISH gives a case-insensitive match free of device-locale rules;
    // a null or unknown status yields null.
    val currentStatus = status?.uppercase(Locale.ENGLISH)
    return MNCProductStatus.values().firstOrNull {
        it.value == currentStatus
    }
}


val MNCProduct.firstCrossPromotion: MNCPromotion?
    get() = crossStorePromotions.firstOrNull { !it.isCrossPromotionWeightZero }

val MNCProduct.firstCrossPromotionWithWeightZero: MNCPromotion?
    get() = crossStorePromotions.firstOrNull { it.isCrossPromotionWeightZero }

val MNCProduct.firstPromotionPrice: Float
    get() = promotions.firstOrNull()?.price ?: 0.0f

val MNCProduct.promotionType: Int?
    get() = if (promotionPrice > 0) {
        if (promotions.getOrNull(0)?.activityRules != null) {
            promotions.getOrNull(0)?.activityRules?.type
        } else {
            null
        }
    } else {
        null
    }
