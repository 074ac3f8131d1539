/*
 * Wraps one image URL read from the JSON key ec_image_uri.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherImage(

    @SerializedName("ec_image_uri")
    val url: String? = null

)
