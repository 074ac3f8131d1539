/*
 * Pairs an optional cluster name with a count that defaults to 0.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherClusterFilter(
    val cluster: String? = null,
    val count: Int = 0
)
