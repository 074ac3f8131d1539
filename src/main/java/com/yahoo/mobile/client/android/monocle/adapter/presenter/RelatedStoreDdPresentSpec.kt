/*
 * Holds what a related-store item shows. The all-default instance stands for a product that has no
 * seller data.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class RelatedStoreDdPresentSpec(
    val productImageUrls: List<String>? = null,
    val storeName: String? = null,
    val storeIconUrl: String? = null,
    val showBadge: Boolean = false,
    val badgeIconResId: Int? = null
)
