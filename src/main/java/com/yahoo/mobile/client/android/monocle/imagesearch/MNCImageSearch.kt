/*
 * Entry point for image search. It manages the on-device model file in internal storage, reports
 * the file's size and stored version, checks API-level support, and starts the search activity.
 * Each model call resolves the file again through modelFile, so nothing is cached between calls.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch

import android.content.Context
import android.content.Intent
import android.os.Build

import com.yahoo.mobile.client.android.monocle.imagesearch.activity.ImageSearchActivity
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetName
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.FileUtils
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils


object MNCImageSearch {

    private fun modelFile() = FileUtils.getInternalFile(ImageSearchConstants.MODEL_FILE_NAME)

    @JvmStatic
    fun deleteModelFile(): Boolean {
        val file = modelFile()
        // A missing file counts as deleted, so the result is false only when an existing file
        // fails to delete.
        return if (file.exists()) file.delete() else true
    }

    /**
     * Size of the model file in bytes, or 0 when the file is absent.
     */
    @JvmStatic
    fun getModelSize(): Long =
        if (modelFile().exists()) modelFile().length() else 0L

    /**
     * Requires API 23 (Android M) or later.
     */
    @JvmStatic
    fun isSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun hasModel(): Boolean = modelFile().exists()

    /**
     * Version of the downloaded model, 0 before any model information is stored.
     */
    val modelVersion: Int
        get() = PreferenceUtils.imageSearchModelInfo?.modelVersion ?: 0

    /**
     * Starts the activity with no tracking; openFromSetting is the tracked variant.
     */
    fun open(context: Context) {
        context.startActivity(Intent(context, ImageSearchActivity::class.java))
    }

    /**
     * Same launch as open, plus a start image search event with no space id that targets the
     * Setting entry.
     */
    fun openFromSetting(context: Context) {
        context.startActivity(Intent(context, ImageSearchActivity::class.java))

        // tracking
        val trackingParams = MNCTrackingParams.Builder.buildTrackingParams {
            setSpaceId(MNCSpaceId.None)
        }
        TrackEventName.StartImageSearch.createEvent(trackingParams, MNCSearchConditionData())
            .withScreenName()
            .withTargetName(MNCTrackTargetName.Setting)
            .send()
    }
}
