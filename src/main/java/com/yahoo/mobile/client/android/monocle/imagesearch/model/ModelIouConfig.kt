/*
 * Per-category IoU settings: a fallback threshold, plus thresholds keyed by comma-separated
 * partner category ids.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModelIouConfig(
    var default: Float? = null,
    @SerializedName("cross_categories") var crossCategories: Map<String, Float>? = null
)
