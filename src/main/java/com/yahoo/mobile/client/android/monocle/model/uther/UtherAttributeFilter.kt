/*
 * Pairs an attribute name with a list of tag strings, both nullable and null by default.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherAttributeFilter(
    val attribute: String? = null,
    val tags: List<String>? = null
)
