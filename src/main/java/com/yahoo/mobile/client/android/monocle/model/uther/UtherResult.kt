/*
 * Gson maps the JSON keys ecsearch, relatedsearch and BackFill into these three nullable parts,
 * each null when its key is absent.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

public data class UtherResult(
        @SerializedName("ecsearch")
        val search : UtherEcSearch? = null,
        @SerializedName("relatedsearch")
        val relatedSearch: List<UtherRelatedSearch>? = null,
        @SerializedName("BackFill")
        val backfill: List<UtherBackfill>? = null
)
