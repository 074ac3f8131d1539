/*
 * Groups theme entries into lists keyed by a string in themeMap.
 */
package com.yahoo.mobile.client.android.monocle.model

data class MNCSmartCollectionThemeConfig(
        val themeMap: Map<String, List<MNCSmartCollectionTheme>>
)
