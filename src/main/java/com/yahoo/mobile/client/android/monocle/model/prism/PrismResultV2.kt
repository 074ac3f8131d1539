/*
 * Second-version result: the items key maps to UtherProduct entries, and additional_info carries
 * cross-store promotions.
 */
package com.yahoo.mobile.client.android.monocle.model.prism

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.yahoo.mobile.client.android.monocle.model.uther.UtherProduct

/**
 * Every parameter has a default, so missing counts read as 0.
 */
@Keep
data class PrismResultV2(
    @SerializedName("image_status")
    val imageStatus: Int = 0,
    val ccode: String? = null,
    val hitCount: Int = 0,
    @SerializedName("items")
    val products: List<UtherProduct>? = null,
    @SerializedName("additional_info")
    val additionalInfo: PrismAdditionalInfo? = null
)
