/*
 * Subtitle content and optional merchant-name styling; any null field means hide or leave
 * unchanged.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductSubTitlePresentSpec(
        val merchantName: String? = null,
        val storeRating: String? = null,
        val merchantNameTextSize: Float? = null,
        val merchantNameTextColor: Int? = null,
        val merchantNameBgResId: Int? = null
)
