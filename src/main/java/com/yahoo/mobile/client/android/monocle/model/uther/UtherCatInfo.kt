/*
 * Holds one category record, where id and parent each accept two JSON names and the last one read
 * wins.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

data class UtherCatInfo(
    @SerializedName(value = "id", alternate = ["storeCategoryId"])
    val id: String? = null,
    val name: String? = null,
    @SerializedName(value = "parent", alternate = ["parentStoreCategoryId"])
    val parent: String? = null,
    val level: String? = null
)
