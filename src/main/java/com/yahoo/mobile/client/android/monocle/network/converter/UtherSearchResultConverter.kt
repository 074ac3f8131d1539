package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.uther.UtherProduct
import com.yahoo.mobile.client.android.monocle.model.uther.UtherPromotionItem

// Parses a "<width>x<height>" fragment; missing or invalid parts become 0.
private fun String?.parseImageDimension(): Pair<Int, Int> = this.orEmpty().let {
    // Takes the first match anywhere, so "img_300x200.jpg" gives (300, 200); too many digits give
    // 0.
    val regex = "(\\d+)x(\\d+)".toRegex()
    val result = regex.find(it)
    if (result != null) {
        val x = result.groupValues[1].toIntOrNull() ?: 0
        val y = result.groupValues[2].toIntOrNull() ?: 0
        Pair(x, y)
    } else {
        Pair(0, 0)
    }
}

/**
 * Codes not listed here, and null, map to null.
 */
internal fun String?.toProperty(): MNCProperty? = this?.let {
    when (it) {
        "3" -> MNCProperty.Store
        "4" -> MNCProperty.Auction
        "5" -> MNCProperty.Shopping
        "12" -> MNCProperty.Sas
        else -> null
    }
}

/**
 * Unknown or null codes give an empty string.
 */
internal fun String?.convertProductProperty(): String = toProperty()?.value.orEmpty()

internal fun UtherProduct.convertPromotionList(
    crossStorePromotionConverter: UtherCrossStorePromotionConverter
): List<MNCPromotion>? {
    val promotionItem = promotionalItem
    // Item promotions take precedence even when the list is empty, so the promotion fallback is
    // skipped.
    if (promotionItem != null) {
        return promotionItem.convertPromotionItems()
    }

    return crossStorePromotionConverter.convertPromotion(promotion)?.let { listOf(it) }
}

private fun List<UtherPromotionItem>.convertPromotionItems(): List<MNCPromotion> =
    mapNotNull {
        // Items without activity rules are dropped.
        it.activityRules?.let { rules ->
            MNCPromotion.buildPromotion {
                activityRules {
                    setShortDescription(rules.shortDescription ?: "")
                    setType(rules.type)
                }
                setActivityType(it.activityType)
                setBannerUrl(it.imageUrl)
                setEndTime(it.endTime)
                setId(it.id.toString())
                setStartTime(it.startTime)
                setTitle(it.title)
                setPrice(it.promoPrice)
                setUrl(it.url)
            }
        }
    }
