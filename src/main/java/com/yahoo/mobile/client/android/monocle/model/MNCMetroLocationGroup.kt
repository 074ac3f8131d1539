package com.yahoo.mobile.client.android.monocle.model

/**
 * The metro express locations of one city, as the location picker lists them.
 */
data class MNCMetroLocationGroup(
    val city: String?,
    val locations: List<MNCMetroLocation>?
)
