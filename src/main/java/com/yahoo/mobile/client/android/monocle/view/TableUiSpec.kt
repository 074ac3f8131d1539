/*
 * Bundles the table's column widths, divider color and size, and the view holder factory, and
 * builds divider drawables from the divider settings.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.annotation.ColorInt
import androidx.annotation.Px

data class TableUiSpec(
    val rowTitleWidth: Int,
    val columnWidth: Int,
    @ColorInt val dividerColor: Int,
    @Px val dividerSize: Int,
    val viewHolderFactory: TableViewHolderFactory
) {
    /**
     * Each call returns a new solid rectangle whose width and height both equal dividerSize.
     */
    fun createDividerDrawable(): Drawable {
        val dividerDrawable = GradientDrawable()
        dividerDrawable.shape = GradientDrawable.RECTANGLE
        dividerDrawable.setColor(dividerColor)
        dividerDrawable.setSize(dividerSize, dividerSize)
        return dividerDrawable
    }
}
