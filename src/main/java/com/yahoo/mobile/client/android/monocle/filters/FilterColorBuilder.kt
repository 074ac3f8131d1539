/*
 * Builds a FilterColorConfig for one display name from a background drawable and an optional
 * stroke color resource.
 */
package com.yahoo.mobile.client.android.monocle.filters

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color

class FilterColorBuilder(private val displayName: String) {
    @DrawableRes
    var bgResId = 0

    @ColorRes
    var strokeColor: Int? = null

    fun build(): FilterColorConfig {
        // A null stroke stays null; otherwise it is resolved to a color int.
        return FilterColorConfig(displayName, bgResId, strokeColor?.run { color(this) })
    }
}
