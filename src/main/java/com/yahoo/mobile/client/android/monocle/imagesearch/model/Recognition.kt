/*
 * Immutable value pairing an id and title with a confidence and BoxRect.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

data class Recognition(
    val id: Int,
    val title: String,
    val confidence: Float,
    val rect: BoxRect
)
