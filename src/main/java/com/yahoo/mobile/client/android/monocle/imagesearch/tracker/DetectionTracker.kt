/*
 * Builds and sends image-search tracking events, mostly from the shared trackingParams and
 * conditionData. Detection states are mapped to a content type or target type, and states that are
 * not listed are sent as "na". A screen view reports the camera and storage permission statuses.
 * Set startRealtimeDetectionAt before calling logFirstTagDisplayTime; isFirstTagDisplayTimeTracked
 * makes that event fire once.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.tracker

import android.Manifest
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetType
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils

class DetectionTracker(
        private val trackingParams: MNCTrackingParams,
        private val conditionData: MNCSearchConditionData
) {
    /**
     * Epoch milliseconds when realtime detection began. If it is left at 0, logFirstTagDisplayTime
     * reports the whole current epoch time as the delay.
     */
    var startRealtimeDetectionAt: Long = 0L
    /**
     * Once true, logFirstTagDisplayTime sends nothing. Reset it to false to measure again.
     */
    var isFirstTagDisplayTimeTracked = false

    fun logDetectLabelClicked(label: BoundingBoxLabel, state: DetectionState, detectedTags: List<BoundingBoxLabel>?) {
        // Any state that is not listed maps to null, which is sent as "na".
        val type = when (state) {
            DetectionState.RealtimeDetection -> "detecting"
            DetectionState.PictureTakenPredicted,
            DetectionState.PictureTakenScreenshot,
            DetectionState.PickedPicturePredicted,
            DetectionState.PickedPictureScreenshot,
            DetectionState.RealtimeDetectionScreenshot -> "screenshot"
            else -> null
        }

        TrackEventName.ImageSearchDetectLabelClicked
                .createEvent(trackingParams, conditionData)
                .withContentType(type ?: "na")
                .withContentName(detectedTags?.joinToString { it.recognition.title } ?: "na")
                .withNum(detectedTags?.size ?: 1)
                .withTargetName(label.recognition.title)
                .send()
    }

    fun logFirstTagDisplayTime() {
        if (isFirstTagDisplayTimeTracked) return
        isFirstTagDisplayTimeTracked = true
        TrackEventName.ImageSearchDetectView
                .createEvent(trackingParams, conditionData)
                .withTime(System.currentTimeMillis() - startRealtimeDetectionAt)
                .send()
    }

    fun logScreenView(fragment: Fragment) {
        // Granted gives "on". Requested before with no rationale to show (the user has refused for
        // good) gives "off". Anything else, including never asked, gives "na".
        fun getPermissionStatus(permission: String, everRequested: Boolean) = when {
            PermissionChecker.checkSelfPermission(fragment.requireContext(), permission) ==
                    PermissionChecker.PERMISSION_GRANTED -> "on"
            everRequested && !fragment.shouldShowRequestPermissionRationale(permission) -> "off"
            else -> "na"
        }

        val cameraPermissionStatus =
                getPermissionStatus(
                        Manifest.permission.CAMERA,
                        PreferenceUtils.everRequestCameraPermission
                )

        val sdcardPermissionStatus =
                getPermissionStatus(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PreferenceUtils.everRequestSdcardPermission
                )

        TrackEventName.ImageSearchDetectDisplayed
                .createScreenView(MNCSpaceId.ImageSearchDetect, MNCSearchConditionData())
                .withSpaceId()
                .withScreenName()
                .withTargetStatus("$cameraPermissionStatus,$sdcardPermissionStatus")
                .send()
    }

    fun logSearchResultOpened(state: DetectionState) {
        // Live and captured-photo states count as Camera and picked pictures as Gallery. Other
        // states give null, which is sent as "na".
        val targetType = when (state) {
            DetectionState.RealtimeDetection,
            DetectionState.RealtimeDetectionScreenshot,
            DetectionState.PictureTakenPredicted,
            DetectionState.PictureTakenScreenshot -> MNCTrackTargetType.Camera
            DetectionState.PickedPicturePredicted,
            DetectionState.PickedPictureScreenshot -> MNCTrackTargetType.Gallery
            else -> null
        }

        TrackEventName.ImageSearchDetectOptionClicked
                .createEvent(trackingParams, conditionData)
                .withTargetType(targetType?.i13nValue ?: "na")
                .send()
    }
}
