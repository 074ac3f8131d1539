/*
 * Holds a backfill status string and an all-website-search flag read from JSON key
 * is_all_website_search.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherBackfill(
    val status: String? = null,
    @SerializedName("is_all_website_search")
    val isAllWebsiteSearch: Boolean = false
)
