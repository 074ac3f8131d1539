/*
 * Holds one process-wide smart collection theme config and matches search result product tags
 * against it. prefetch loads the config once, from the preference cache if one is stored, or else
 * by a network call guarded by loadingThemes. getMatchedThemeSets reads the config and yields an
 * empty list until it is loaded.
 */
package com.yahoo.mobile.client.android.monocle.fragment.utils

import androidx.annotation.VisibleForTesting

import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeConfig
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeResult
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeSet
import com.yahoo.mobile.client.android.monocle.model.convertThemeConfig
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils

object MNCSmartCollectionDataManager {
    // Theme map goes from a product tag name to its themes
    private var themeConfig: MNCSmartCollectionThemeConfig? = null
    private var loadingThemes = false

    @JvmStatic
    fun getMatchedThemeSets(searchResult: MNCSearchResult): List<MNCSmartCollectionThemeSet>? =
        if (themeConfig?.themeMap == null) {
            // With no config or a null map, the result is an empty list rather than null, so
            // callers just see no themes.
            emptyList()
        } else {
            // For example, a tag named "a_shoes" whose name is a key of themeMap yields a set
            // titled "shoes"; tags with no matching key are dropped. A name without "_" keeps its
            // whole text as the title, because substringAfter returns the input when the delimiter
            // is missing.
            searchResult.productTags.mapNotNull { productTag ->
                val theme = productTag.name
                val images = productTag.images
                val count = productTag.count
                // The !! relies on the null check of themeMap above.
                val filters = themeConfig!!.themeMap!![theme]
                filters?.let {
                    MNCSmartCollectionThemeSet(
                        theme,
                        theme.substringAfter("_"),
                        count,
                        images,
                        it
                    )
                }
            }
        }

    @JvmStatic
    fun prefetch() {
        if (themeConfig != null) {
            // already fetched this time
            return
        }

        // check local cache first
        val cachedTheme = PreferenceUtils.smartCollectionThemeConfig
        if (cachedTheme != null) {
            themeConfig = cachedTheme
            return
        }

        // The flag blocks a second request while one is in flight. Both callbacks clear it, so a
        // later prefetch can retry.
        if (!loadingThemes) {
            loadingThemes = true
            MonocleApiClient.getSmartCollectionThemes(object : ResponseListener<MNCSmartCollectionThemeResult> {
                override fun onSuccess(result: MNCSmartCollectionThemeResult) {
                    val config = result.convertThemeConfig()
                    // A null or empty map is neither cached nor kept, so the next prefetch asks
                    // the network again.
                    if (config != null && !config.themeMap.isEmpty()) {
                        PreferenceUtils.smartCollectionThemeConfig = config
                        themeConfig = config
                    }
                    loadingThemes = false
                }

                override fun onFailure(statusCode: Int, msg: String?) {
                    loadingThemes = false
                }
            })
        }
    }

    @VisibleForTesting
    fun setMockSmartCollectionThemeConfig(themeConfig: MNCSmartCollectionThemeConfig) {
        this.themeConfig = themeConfig
    }
}
