/*
 * Holds a suggested category as an optional id and name pair.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherCatSuggestion(
    val id: String? = null,
    val name: String? = null
)
