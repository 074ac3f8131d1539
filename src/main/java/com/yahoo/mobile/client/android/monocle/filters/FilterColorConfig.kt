/*
 * Display settings for one color option; strokeColor is a resolved color int or null.
 */
package com.yahoo.mobile.client.android.monocle.filters

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class FilterColorConfig(
        val displayName: String,
        @DrawableRes
        val bgResId: Int,
        @ColorInt
        val strokeColor: Int?
)
