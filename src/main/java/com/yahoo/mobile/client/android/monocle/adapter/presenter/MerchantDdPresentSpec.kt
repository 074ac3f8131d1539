/*
 * Holds the display choices for one merchant DD row: which merchant, its logo, name, badge, rating
 * text and which optional parts are shown.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import androidx.annotation.DrawableRes

import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.uimodel.MNCLikeButtonStyle

/**
 * Every field has a default, so the no-argument instance has no merchant and binds nothing.
 */
internal data class MerchantDdPresentSpec(
    val merchant: MNCSeller? = null,
    val logoUrl: String? = null,
    @DrawableRes
    val logoBadgeResId: Int? = null,
    val merchantName: String? = null,
    val moreButtonText: String? = null,
    val showMoreButton: Boolean = false,
    val showFlagshipBadge: Boolean = false,
    val showLogoBadge: Boolean = false,
    val showLikeButton: Boolean = false,
    val customLikeButtonStyle: MNCLikeButtonStyle? = null,
    val showRating: Boolean = false,
    val ratingScore: String? = null,
)
