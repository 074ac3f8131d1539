/*
 * Describes which bottom actions a search result item shows, with each id field defaulting to -1
 * and each show flag to false.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCExtraViewFactory
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * The presenter reads every field: the ids go to the two action slots, the flags set button
 * visibility, and the factory with the product binds the bottom-right view.
 */
data class ProductBottomActionPresentSpec(
        val bottomRightAction: Int = -1,
        val bottomCenterAction: Int = -1,
        val showLikeButton: Boolean = false,
        val showOverflowButton: Boolean = false,
        val showSourceButton: Boolean = false,
        val showMoreButton: Boolean = false,
        val showBottomRightView: Boolean = false,
        val bottomRightViewFactory: IMNCExtraViewFactory? = null,
        val product: MNCProduct? = null)
