/*
 * Draws a taken picture in the still image view using its transform matrix;
 * StillCaptureImageCallback posts it.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView

class StillCaptureImageRunnable(
    private val callback: StillCaptureImageCallback,
    private val matrix: Matrix,
    private val bitmap: Bitmap
) : Runnable {
    override fun run() {
        callback.listener.fragment.stillImageView.imageMatrix = matrix
        // Without the MATRIX scale type, ImageView ignores the imageMatrix set above.
        callback.listener.fragment.stillImageView.scaleType = ImageView.ScaleType.MATRIX
        callback.listener.fragment.stillImageView.setImageBitmap(bitmap)
        // Visibility is set last, so the view appears with its bitmap and matrix already in place.
        callback.listener.fragment.stillImageView.visibility = View.VISIBLE
    }
}
