/*
 * Wraps a raw Gson JsonObject payload, left unparsed and null when missing.
 */
package com.yahoo.mobile.client.android.mbox.model

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class MboxGcm(
    val data: JsonObject? = null
)
