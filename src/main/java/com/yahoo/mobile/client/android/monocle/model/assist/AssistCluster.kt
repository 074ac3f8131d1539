/*
 * Carries one cluster name from an assist result set.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep

@Keep
data class AssistCluster(
        val name: String? = null
)
