/*
 * Bundles optional promotion-card content: images, a title with color, background resource and
 * tint, a description with color, a card background color and the source promotion; every field
 * defaults to null.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

data class PromotionDdPresentSpec(
        val images: List<MNCImageDimensions>? = null,
        val title: String? = null,
        val titleColor: Int? = null,
        val titleBgResId: Int? = null,
        val titleBgTint: Int? = null,
        val description: String? = null,
        val descriptionColor: Int? = null,
        val cardBgColor: Int? = null,
        val promotion: MNCPromotion? = null
)
