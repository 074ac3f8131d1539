/*
 * Carries the status code and message of an assist reply.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep

@Keep
data class AssistStatus(
        val code: Int? = null,
        val message: String? = null
)
