/*
 * Builds an ordered map of region names to district lists.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string

class FilterRegionsBuilder {
    private val regions = linkedMapOf<String, List<String>>()

    fun build() = regions

    fun region(nameResId: Int, initDistricts: FilterAreasBuilder.() -> Unit) {
        val builder = FilterAreasBuilder()
        initDistricts(builder)
        // A repeated name replaces the earlier list but keeps its first position.
        regions += nameResId.string() to builder.build()
    }
}
