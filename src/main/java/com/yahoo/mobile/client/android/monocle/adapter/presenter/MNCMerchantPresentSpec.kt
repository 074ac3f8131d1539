package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.uimodel.MNCLikeButtonStyle

/**
 * Presentation spec for a merchant.
 *
 * @param merchant seller.
 * @param name Merchant store name.
 * @param logo Merchant store logo.
 * @param showBadge whether to show the merchant badge icon.
 * @param badgeIconResId Badge icon drawable res id.
 * @param productCount Product amount of the store.
 * @param rating Merchant store rating text.
 * @param customLikeButtonStyle custom LikeButton style settings.
 */
internal data class MNCMerchantPresentSpec(
    val merchant: MNCSeller,
    val name: String,
    val logo: String?,
    val showBadge: Boolean = false,
    val badgeIconResId: Int? = null,
    val productCount: String,
    val rating: String? = null,
    val customLikeButtonStyle: MNCLikeButtonStyle? = null
)
