/*
 * Stores a box as an origin plus a size that may be negative, and derives ordered edges from it.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import kotlin.math.max
import kotlin.math.min

data class BoxRect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float
) {
    /**
     * Taking min and max keeps the bounds ordered even when width or height is negative: left 10
     * and width -4 give minX 6 and maxX 10.
     */
    val minX = min(left, left + width)
    val maxX = max(left, left + width)
    val minY = min(top, top + height)
    val maxY = max(top, top + height)

    override fun toString() =
        "BoxRect(left=$left, top=$top, width=$width, height=$height)"
}
