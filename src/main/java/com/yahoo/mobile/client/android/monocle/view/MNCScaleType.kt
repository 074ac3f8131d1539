/*
 * Maps Monocle's image scaling choices onto ImageView.ScaleType: each fixed object only carries a
 * platform type, while FocusCrop uses MATRIX and computes its own transform.
 * FocusCrop.applyTransform fills a caller-supplied Matrix that scales the bitmap to cover the view
 * and shifts the overflowing axis toward a focus point.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.graphics.Matrix
import android.graphics.Rect
import android.widget.ImageView
import kotlin.math.max
import kotlin.math.min

/**
 * Encapsulation of Monocle usage of [ImageView.ScaleType]. This primarily supports more custom
 * [ImageView.ScaleType], particularly one derived from [ImageView.ScaleType.MATRIX].
 */
sealed class MNCScaleType(val imageViewScaleType: ImageView.ScaleType) {
    object FitStart : MNCScaleType(ImageView.ScaleType.FIT_START)
    object FitCenter : MNCScaleType(ImageView.ScaleType.FIT_CENTER)
    object FitEnd : MNCScaleType(ImageView.ScaleType.FIT_END)
    object FitXY : MNCScaleType(ImageView.ScaleType.FIT_XY)
    object CenterCrop : MNCScaleType(ImageView.ScaleType.CENTER_CROP)
    object Center : MNCScaleType(ImageView.ScaleType.CENTER)
    object CenterInside : MNCScaleType(ImageView.ScaleType.CENTER_INSIDE)
    class FocusCrop(private val focusX: Float, private val focusY: Float) : MNCScaleType(ImageView.ScaleType.MATRIX) {
        fun applyTransform(outTransform: Matrix, viewRect: Rect, bitmapRect: Rect): Matrix {
            // With an empty view or bitmap, the matrix is returned untouched, not reset.
            if (!viewRect.isEmpty && !bitmapRect.isEmpty) {
                var scaleFactor: Float
                val viewWidth = viewRect.width().toFloat()
                val viewHeight = viewRect.height().toFloat()
                val bitmapWidth = bitmapRect.width().toFloat()
                val bitmapHeight = bitmapRect.height().toFloat()
                scaleFactor = viewWidth / bitmapWidth

                val newScaleFactor = viewHeight / bitmapHeight
                val scaledWidth = bitmapWidth * newScaleFactor
                var tx: Float
                var ty: Float
                // The larger of the width-fit and height-fit scales wins, so the bitmap covers the
                // view. For example, a 100x100 view and a 200x100 bitmap give 1.0 against 0.5 and
                // a scaled width of 200; focusX 0.5 yields 50-100 = -50, focusX 0 clamps to 0, and
                // focusX 1 clamps to -100.
                if (newScaleFactor > scaleFactor) {
                    // The scaled axis overflows the view, so it is shifted towards the focus point
                    // and clamped to the view edges.
                    val overflow = max(min((viewWidth * 0.5f) - scaledWidth * focusX, 0f), viewWidth - scaledWidth)

                    scaleFactor = newScaleFactor
                    tx = viewRect.left + overflow
                    ty = viewRect.top.toFloat()
                } else {
                    val overflow = max(min((viewHeight * 0.5f) - bitmapHeight * scaleFactor * focusY, 0f), viewHeight - bitmapHeight * scaleFactor)

                    tx = viewRect.left.toFloat()
                    ty = viewRect.top + overflow
                }

                outTransform.reset()

                outTransform.setScale(scaleFactor, scaleFactor)
                // Scaling comes first so that the translation is in view pixels, not bitmap
                // pixels.
                outTransform.postTranslate(tx, ty)
            }
            return outTransform
        }
    }
}
