/*
 * Builds the sanitized description texts used by the promotion spec builders.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

internal fun crossPromotionText(promotion: MNCPromotion): String =
    string(R.string.ymnc_promotion_cross_promotion) + "\n" +
        sanitizedShortDescription(promotion)

/**
 * Uses the activity rules' short description when it is not null, otherwise the promotion's own.
 * Null becomes empty, and every '$' is removed: "$100 off" becomes "100 off".
 */
internal fun sanitizedShortDescription(promotion: MNCPromotion): String =
    (promotion.activityRules?.shortDescription ?: promotion.shortDescription).orEmpty().replace("\\$".toRegex(), "")
