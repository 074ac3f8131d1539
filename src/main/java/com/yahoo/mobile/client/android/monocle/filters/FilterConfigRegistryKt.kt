/*
 * Entry points for the filter DSL: each function creates a builder, runs the init block on it and
 * returns what it built.
 */
@file:JvmName("FilterConfigRegistryKt")

package com.yahoo.mobile.client.android.monocle.filters

fun filterColors(init: FilterColorSetBuilder.() -> Unit): Map<String, FilterColorConfig> {
    val builder = FilterColorSetBuilder()
    builder.init()
    return builder.build()
}

/**
 * Regions come back as an ordered LinkedHashMap.
 */
fun filterRegions(init: FilterRegionsBuilder.() -> Unit): LinkedHashMap<String, List<String>> {
    val builder = FilterRegionsBuilder()
    builder.init()
    return builder.build()
}


fun filterSections(init: FilterSectionsBuilder.() -> Unit): List<FilterSectionConfig> {
    val builder = FilterSectionsBuilder()
    builder.init()
    return builder.build()
}
