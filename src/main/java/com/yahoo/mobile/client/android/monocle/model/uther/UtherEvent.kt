/*
 * Holds one event record read from JSON by Gson, with snake_case keys mapped to camelCase
 * properties through SerializedName.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so keys missing from the JSON leave fields null; start and end times
 * stay unparsed strings.
 */
data class UtherEvent(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val tag: String? = null,
    @SerializedName("short_description")
    val shortDescription: String? = null,
    val type: String? = null,
    val url: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    @SerializedName("group_id")
    val groupId: String? = null
)
