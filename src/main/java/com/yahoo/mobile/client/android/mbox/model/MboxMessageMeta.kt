/*
 * Carries optional yid, mid and topic strings, each defaulting to null.
 */
package com.yahoo.mobile.client.android.mbox.model

import androidx.annotation.Keep

@Keep
data class MboxMessageMeta(
        val yid: String? = null,
        val mid: String? = null,
        val topic: String? = null)
