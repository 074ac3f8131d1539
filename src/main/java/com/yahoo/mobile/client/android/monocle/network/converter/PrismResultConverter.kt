/*
 * Maps Prism results into app models. The older PrismResult goes through its convertItems
 * extension. PrismResultV2 products go through UtherProductConverter, with a cross-store promotion
 * converter built from the result's promotions.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResultV2
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class PrismResultConverter {

    /**
     * A null hit count or image status becomes 0, and a null item list becomes empty.
     */
    @Suppress("DEPRECATION")
    fun toPrismResult(result: PrismResult): MNCPrismResult {
        return MNCPrismResult.buildPrismResult {
            setCcode(result.ccode)
            setHitCount(result.hitCount ?: 0)
            setImageStatus(result.imageStatus ?: 0)
            setProducts(result.convertItems() ?: listOf())
        }
    }

    /**
     * Missing additional info or promotions give the promotion converter an empty list. The event
     * converter gets default search conditions and an empty list.
     */
    fun toPrismResult(result: PrismResultV2): MNCPrismResult {
        val promotions = result.additionalInfo?.promotions ?: listOf()
        val promotionConverter = UtherCrossStorePromotionConverter(promotions)
        val productConverter = UtherProductConverter()
        val products = productConverter.convertProducts(
            result.products ?: listOf(),
            crossStorePromotionConverter = promotionConverter,
            eventConverter = UtherEventConverter(MNCSearchConditionData(), listOf())
        )
        return MNCPrismResult.buildPrismResult {
            setCcode(result.ccode)
            setHitCount(result.hitCount)
            setProducts(products)
            setImageStatus(result.imageStatus)
        }
    }

    /**
     * Products are converted the same way as in the V2 toPrismResult, but this search result
     * carries only the products, not ccode, hit count or image status.
     */
    fun toSearchResult(result: PrismResultV2): MNCSearchResult {
        val promotions = result.additionalInfo?.promotions ?: listOf()
        val promotionConverter = UtherCrossStorePromotionConverter(promotions)
        val productConverter = UtherProductConverter()
        val products = productConverter.convertProducts(
            result.products ?: listOf(),
            crossStorePromotionConverter = promotionConverter,
            eventConverter = UtherEventConverter(MNCSearchConditionData(), listOf())
        )
        return MNCSearchResult.Builder().setProducts(
            products
        ).build()
    }
}
