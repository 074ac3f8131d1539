package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View

/**
 * Slot ids default to View.NO_ID and all flags to false, so a default instance shows nothing in
 * any slot.
 */
data class ProductBottomInfoPresentSpec(
    val bottomRightInfo : Int = View.NO_ID,
    val bottomCenterInfo : Int = View.NO_ID,
    val bottomLeftInfo : Int = View.NO_ID,
    val showLikeCount : Boolean = false, //doesn't need to hold service id but just a flag to indicate if like count should be shown or not
    val showRatingStars : Boolean = false,
    val showRatingCount : Boolean = false,
    val showSoldQuantity : Boolean = false,
    val showProductSource : Boolean = false
)
