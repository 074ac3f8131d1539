/*
 * Receives the taken picture's preview bitmap and matrix. It posts a StillCaptureImageRunnable to
 * draw them on the fragment's handler.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState

class StillCaptureImageCallback(
    val listener: StillCaptureListener
) : Function2<Bitmap, Matrix, Unit> {
    override fun invoke(previewBitmap: Bitmap, matrix: Matrix) {
        listener.fragment.handler.post(
            StillCaptureImageRunnable(
                callback = this,
                matrix = matrix,
                bitmap = previewBitmap
            )
        )
        // This runs without waiting for the posted runnable, so the state can become
        // PictureTakenReadyForPreview before the bitmap appears.
        listener.fragment.changeViewState(DetectionState.PictureTakenReadyForPreview)
    }
}
