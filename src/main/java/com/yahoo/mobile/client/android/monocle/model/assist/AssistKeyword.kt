/*
 * Holds one keyword suggestion, read by Gson.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills count from either listed key, and keeps it as text rather than a number.
 */
@Keep
data class AssistKeyword(
        val title: String? = null,
        @SerializedName(value = "count", alternate = ["n"])
        val count: String? = null
)
