/*
 * Turns a promotion and a display mode into a PromotionDdPresentSpec whose styling depends on the
 * app property this builder was created with. build picks an inner builder for that property. Each
 * inner builder takes colors from the outer theme, which is why they are inner classes, and takes
 * text from the helpers in PromotionDdPresenterKt. Properties other than Store and Sas get a
 * default spec.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

class PromotionDdPresentSpecBuilder(private val property: MNCAppProperty, private val theme: MNCTheme) {

    /**
     * A new inner builder is created on every call, so nothing is kept between promotions.
     */
    fun build(promotion: MNCPromotion, displayMode: MNCDisplayMode) =
        when (property) {
            MNCAppProperty.Store -> StoreSpecBuilder(promotion, displayMode).build()
            MNCAppProperty.Sas -> SasSpecBuilder(promotion, displayMode).build()
            else -> PromotionDdPresentSpec()
        }

    inner class StoreSpecBuilder(private val promotion: MNCPromotion, private val displayMode: MNCDisplayMode) {
        /**
         * This is the same value the Sas builder writes as a literal -1. It is passed in some
         * color slots where no theme color is given.
         */
        private val unsetColor: Int = -1

        /**
         * The cases split on display mode and on isCrossPromotionWeightZero. Weight-zero
         * promotions show the tag name on the tag background drawable, with the cross-promotion
         * text. Other promotions show the seller's store name, which is null when there is no
         * seller, with no drawable and with the sanitized short description. A mode that is
         * neither Grid nor List falls to the default spec.
         */
        fun build() = when {
            displayMode == MNCDisplayMode.Grid && promotion.isCrossPromotionWeightZero ->
                PromotionDdPresentSpec(
                    promotion.images,
                    promotion.tagName,
                    theme.gridItemTheme.campaignColor,
                    R.drawable.ymnc_tag_bg,
                    null,
                    crossPromotionText(promotion),
                    unsetColor,
                    theme.gridItemTheme.campaignColor, promotion
                )

            displayMode == MNCDisplayMode.Grid && !promotion.isCrossPromotionWeightZero ->
                PromotionDdPresentSpec(
                    promotion.images,
                    promotion.seller?.storeName,
                    unsetColor,
                    null,
                    null,
                    sanitizedShortDescription(promotion),
                    unsetColor,
                    theme.gridItemTheme.campaignColor, promotion
                )

            displayMode == MNCDisplayMode.List && promotion.isCrossPromotionWeightZero ->
                PromotionDdPresentSpec(
                    promotion.images,
                    promotion.tagName,
                    unsetColor,
                    R.drawable.ymnc_tag_bg,
                    theme.listItemTheme.campaignColor,
                    crossPromotionText(promotion),
                    theme.listItemTheme.campaignColor,
                    theme.listItemTheme.campaignColor2, promotion
                )

            displayMode == MNCDisplayMode.List && !promotion.isCrossPromotionWeightZero ->
                PromotionDdPresentSpec(
                    promotion.images,
                    promotion.seller?.storeName,
                    theme.listItemTheme.campaignColor,
                    null,
                    null,
                    sanitizedShortDescription(promotion),
                    theme.listItemTheme.campaignColor,
                    theme.listItemTheme.campaignColor2, promotion
                )

            else -> PromotionDdPresentSpec()
        }
    }

    /**
     * Only Grid is tested here, so every other mode, not just List, gets the list theme colors.
     * The title always comes from promotion.title, whatever isCrossPromotionWeightZero is.
     */
    inner class SasSpecBuilder(private val promotion: MNCPromotion, private val displayMode: MNCDisplayMode) {

        fun build() = when {
            displayMode == MNCDisplayMode.Grid ->
                PromotionDdPresentSpec(
                    promotion.images,
                    promotion.title,
                    -1,
                    null,
                    null,
                    sanitizedShortDescription(promotion),
                    -1,
                    theme.gridItemTheme.campaignColor, promotion
                )

            else ->
                PromotionDdPresentSpec(
                    promotion.images,
                    promotion.title,
                    theme.listItemTheme.campaignColor,
                    null,
                    null,
                    sanitizedShortDescription(promotion),
                    theme.listItemTheme.campaignColor,
                    theme.listItemTheme.campaignColor2, promotion
                )
        }
    }
}
