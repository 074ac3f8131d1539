/*
 * Merges a customised category style over a base style field by field: a non-null customised value
 * wins, and a null falls back to the base.
 */
@file:JvmName("MNCCustomCategoryStyleKt")

package com.yahoo.mobile.client.android.monocle.uimodel

internal fun MNCCustomCategoryStyle.applyStyle(customizedStyle: MNCCustomCategoryStyle?): MNCCustomCategoryStyle {
    // A null override returns the receiver itself, not a copy. For example, base textColor 1 with
    // a custom textColor of null gives a result textColor of 1.
    if (customizedStyle == null) {
        return this
    }
    val style = MNCCustomCategoryStyle()
    style.gradientColorStart = customizedStyle.gradientColorStart ?: this.gradientColorStart
    style.gradientColorEnd = customizedStyle.gradientColorEnd ?: this.gradientColorEnd
    style.textColor = customizedStyle.textColor ?: this.textColor
    style.borderColor = customizedStyle.borderColor ?: this.borderColor
    style.borderWidthInPx = customizedStyle.borderWidthInPx ?: this.borderWidthInPx
    return style
}
