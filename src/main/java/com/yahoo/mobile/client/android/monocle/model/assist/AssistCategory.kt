/*
 * Carries one category from an assist result set, read by Gson.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills id or name from either listed key; count and level are kept as text.
 */
@Keep
data class AssistCategory(
        @SerializedName(value = "id",   alternate = ["z"])      val id: String? = null,
        @SerializedName(value = "name", alternate = ["zname"])  val name: String? = null,
        val count: String? = null,
        val level: String? = null
)
