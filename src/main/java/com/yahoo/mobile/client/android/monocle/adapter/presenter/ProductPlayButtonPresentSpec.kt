/*
 * Two flags saying whether a product shows a play button or on-image video indicator.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductPlayButtonPresentSpec(
    val showPlayButton: Boolean = false,
    val showOnImageIndicator: Boolean = false
)
