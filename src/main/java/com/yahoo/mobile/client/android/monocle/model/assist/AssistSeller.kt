/*
 * Describes one seller entry of an assist result set.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * storeTag is read from the JSON key storetag; the other fields use their own names.
 */
@Keep
data class AssistSeller(
        val title: String? = null,
        val name: String? = null,
        val url: String? = null,
        val logo: String? = null,
        val property: String? = null,
        @SerializedName("storetag")
        val storeTag: List<String>? = null
)
