/*
 * Carries a message's display text, images and links; the annotated fields map snake_case JSON
 * keys such as thumbnail_url to camelCase properties for Gson.
 */
package com.yahoo.mobile.client.android.mbox.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MboxMessageData(
    val title: String? = null,
    val description: String? = null,
    val oid: String? = null,
    val avatarUrl: String? = null,
    val meta: MboxMessageMeta? = null,
    val gcm: MboxGcm? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("thumbnail_style") val thumbnailStyle: String? = null,
    @SerializedName("universal_link") val universalLink: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null
)
