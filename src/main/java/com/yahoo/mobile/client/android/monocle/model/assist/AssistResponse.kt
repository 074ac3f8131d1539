/*
 * Top-level object of an assist reply.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * resultSet stays null when the JSON has no resultset key.
 */
@Keep
data class AssistResponse(
        @SerializedName("resultset")
        val resultSet: AssistResultSet? = null
)
