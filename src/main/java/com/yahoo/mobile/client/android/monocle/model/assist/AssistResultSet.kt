/*
 * Groups the lists an assist reply returns (keywords, categories, clusters and sellers) plus its
 * status; each stays null when absent.
 */
package com.yahoo.mobile.client.android.monocle.model.assist

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Sellers accept any of three keys and categories either of two; serializing writes the first
 * name.
 */
@Keep
data class AssistResultSet(
        @SerializedName("result")
        val keywords: List<AssistKeyword>? = null,

        @SerializedName(value = "assist", alternate = ["category"])
        val categories: List<AssistCategory>? = null,

        @SerializedName("cluster")
        val clusters: List<AssistCluster>? = null,

        @SerializedName(value = "sasdd", alternate = ["storedd", "flagship"])
        val sellers: List<AssistSeller>? = null,

        val status: AssistStatus? = null
)
