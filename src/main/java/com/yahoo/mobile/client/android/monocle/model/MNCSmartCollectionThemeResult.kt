/*
 * Wraps a nullable theme map, and data is null when nothing was set.
 */
package com.yahoo.mobile.client.android.monocle.model

data class MNCSmartCollectionThemeResult(val data: Map<String, List<MNCSmartCollectionTheme>>? = null)
