/*
 * Holds the styling for item views: tag and campaign colors, image sizing and scale, and flags
 * choosing which parts of an item are shown. All properties are read-only vals with defaults, so a
 * caller sets only the values that differ and can derive variants with copy.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.ImageView.ScaleType
import androidx.annotation.ColorInt

/**
 * Colors default to 0, which as an ARGB int is fully transparent.
 */
data class MNCItemTheme(
  @ColorInt
  val tagColor: Int = 0,
  @ColorInt
  val tagColor2: Int = 0,
  @ColorInt
  val campaignColor: Int = 0,
  @ColorInt
  val campaignColor2: Int = 0,
  val imageDimensionRatio: String = "H,1:1",
  val imageScaleType: ScaleType = ScaleType.FIT_CENTER,
  val showPlayButton: Boolean = true,
  val showPriorityTag: Boolean = false,
  val showLocationTag: Boolean = false,
  val showPromoTag: Boolean = false,
  val showSubTitle: Boolean = true,
  val showStoreRating: Boolean = false,
  val showRatingStar: Boolean = false,
  val showRatingCount: Boolean = false,
  val showOverflowButton: Boolean = true,
  val showLikeButton: Boolean = true,
  val showLikeCount: Boolean = false,
  val showBidCount: Boolean = false,
  val showSoldOutAction: Boolean = true,
  val showSourceButton: Boolean = false,
  val showProductSource: Boolean = false,
  val showCrossPropertySource: Boolean = false,
  val showTimeLeft: Boolean = false,
  val showSoldQuantity: Boolean = false,
  val showFastDelivery: Boolean = true,
  val showCompareAction: Boolean = true,
  val showMultiImages: Boolean = false,
  val isGridMode: Boolean = false,
)
