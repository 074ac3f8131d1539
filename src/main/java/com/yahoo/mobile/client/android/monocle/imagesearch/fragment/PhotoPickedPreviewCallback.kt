/*
 * Receives the picked photo's preview bitmap and matrix and posts their display to the fragment's
 * handler.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState

class PhotoPickedPreviewCallback(
    val listener: PhotoPickedListener
) : Function2<Bitmap, Matrix, Unit> {
    override fun invoke(previewBitmap: Bitmap, matrix: Matrix) {
        listener.fragment.handler.post(PhotoPickedPreviewRunnable(this, matrix, previewBitmap))
        // The state changes at once, before the posted runnable has shown the image.
        listener.fragment.changeViewState(DetectionState.PickedPictureReadyForPreview)
    }
}
