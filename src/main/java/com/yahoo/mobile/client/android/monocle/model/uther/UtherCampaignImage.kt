/*
 * Holds one image entry, and every field is optional with a null default.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherCampaignImage(
    val xy: String? = null,
    val type: String? = null,
    val url: String? = null
)
