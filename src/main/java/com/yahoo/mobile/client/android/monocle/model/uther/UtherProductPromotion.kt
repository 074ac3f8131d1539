/*
 * Holds one product promotion read through Gson, with snake_case JSON keys mapped by
 * SerializedName; every field is a nullable String, including the times and the price, so a
 * missing key leaves null.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherProductPromotion(
    val id: String? = null,
    @SerializedName("short_description")
    val shortDescription: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("logo_url")
    val logoUrl: String? = null,
    val price: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    @SerializedName("banner_url")
    val bannerUrl: String? = null,
    val title: String? = null,
    val url: String? = null,
    @SerializedName("audience_type")
    val audienceType: String? = null
)
