/*
 * Holds one promotion whose start and end times are Longs, unlike the String times in
 * UtherProductPromotion; any numeric key that is absent stays 0.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherPromotion(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("short_description")
    val shortDescription: String? = null,
    @SerializedName("start_time")
    val startTime: Long = 0,
    @SerializedName("end_time")
    val endTime: Long = 0,
    val url: String? = null,
    @SerializedName("activity_type")
    val activityType: Int = 0,
    val property: String? = null
)
