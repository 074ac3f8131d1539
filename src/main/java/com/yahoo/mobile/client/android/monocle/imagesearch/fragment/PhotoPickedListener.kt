/*
 * Hands the file chosen in the photo picker to the view model for prediction. The preview and
 * failure callbacks it passes both wrap this listener, so they can reach the fragment.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import java.io.File

/**
 * Photo picker callback that runs predictions on the picked file.
 */
class PhotoPickedListener(
    val fragment: ImageSearchDetectFragment
) : Function1<File, Unit> {

    override fun invoke(file: File) {
        fragment.viewModel.predictFromPhotoPicker(
            file = file,
            isDebug = fragment.isDebugMode,
            previewTransformCallback = PhotoPickedPreviewCallback(this),
            failCallback = PhotoPickedFailureCallback(this)
        )
    }
}
