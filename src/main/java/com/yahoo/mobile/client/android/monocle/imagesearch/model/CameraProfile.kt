/*
 * Records one camera's id, sensor orientation, preview size, largest size and isAfModeSupported
 * flag as a single immutable profile.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import android.util.Size

data class CameraProfile(
    val cameraId: String,
    val sensorOrientation: Int,
    val previewSize: Size,
    val largestSize: Size,
    val isAfModeSupported: Boolean
) {
    override fun toString() =
        "CameraProfile(cameraId=$cameraId, " +
        "sensorOrientation=$sensorOrientation, " +
        "previewSize=$previewSize, " +
        "largestSize=$largestSize, " +
        "isAfModeSupported=$isAfModeSupported)"
}
