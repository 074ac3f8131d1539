/*
 * Holds a tag with a name and images; a missing count stays 0.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherProductTag(
    val images: List<String>? = null,
    val name: String? = null,
    val count: Int = 0
)
