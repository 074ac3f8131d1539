/*
 * Gson model for one image given in two sizes, each size with its URL and its matching "xy"
 * string.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherMultiImage(
    @SerializedName(value = "url_large")
    val urlLarge: String? = null,

    @SerializedName(value = "xy_large")
    val xyLarge: String? = null,

    @SerializedName(value = "url_small")
    val urlSmall: String? = null,

    @SerializedName(value = "xy_small")
    val xySmall: String? = null
)
