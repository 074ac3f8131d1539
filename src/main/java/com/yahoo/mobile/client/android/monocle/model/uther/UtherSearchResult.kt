/*
 * Wraps a response: key totalhitcount fills totalHitCount, key result fills result, else 0 and
 * null.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

public data class UtherSearchResult(

        @SerializedName("totalhitcount")
        val totalHitCount: Int = 0,

        // actual result
        val result : UtherResult? = null
)
