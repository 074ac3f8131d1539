/*
 * Gson fills this mutable record from an upload response; every property defaults to null, so
 * missing keys stay null and Kotlin generates a no-argument constructor.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ImageUploadResult(
    var status: Int? = null,
    @SerializedName("created_time") var createdAt: String? = null,
    @SerializedName("request_id") var requestId: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null
) {
    override fun toString() =
        "ImageUploadResult(status=$status, createdAt=$createdAt, requestId=$requestId, imageUrl=$imageUrl)"
}
