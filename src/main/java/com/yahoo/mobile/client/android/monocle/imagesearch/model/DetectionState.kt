/*
 * Lists the detection states in four groups: waiting for permission, realtime detection, a taken
 * picture and a picked picture.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

enum class DetectionState {
    WaitingPermission,

    RealtimeDetection,
    RealtimeDetectionPaused,
    RealtimeDetectionScreenshot,

    PrepareTakingPicture,
    PictureTakenReadyForPreview,
    PictureTakenPredicted,
    PictureTakenScreenshot,

    PickedPictureReadyForPreview,
    PickedPicturePredicted,
    PickedPictureScreenshot
}
