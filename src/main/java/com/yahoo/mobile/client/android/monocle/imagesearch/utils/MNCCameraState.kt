/*
 * Lists camera states from live preview through focus-lock and precapture waits to a taken
 * picture.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.utils

enum class MNCCameraState {
    Preview,
    PreviewPaused,
    PrepareTakingPicture,
    WaitingFocusLocked,
    WaitingPrecapture,
    WaitingPrecaptureCompleted,
    WaitingPictureTaken,
    PictureTaken
}
