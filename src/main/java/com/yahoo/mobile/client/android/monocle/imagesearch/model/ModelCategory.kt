/*
 * Describes one model category read by Gson, with an optional id, a required title and optional
 * per-category threshold and IoU settings.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModelCategory(
    var id: Int? = null,
    var title: String,
    @SerializedName("object_detection_score_threshold") var confidenceThreshold: Float? = null,
    @SerializedName("iou") var iouConfig: ModelIouConfig? = null
) {
    override fun toString() =
        "ModelCategory(id=$id, title=$title, " +
            "confidenceThreshold=$confidenceThreshold, iouConfig=$iouConfig)"
}
