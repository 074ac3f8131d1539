/*
 * When the ImageReader reports a captured image, this passes the reader to the view model for
 * prediction, along with preview and failure callbacks.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.media.ImageReader

class StillCaptureListener(
    val fragment: ImageSearchDetectFragment
) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        fragment.viewModel.predictFromPictureTaken(
            reader = reader,
            isDebug = fragment.isDebugMode,
            previewTransformCallback = StillCaptureImageCallback(this),
            failCallback = StillCaptureFailureCallback(this)
        )
    }
}
