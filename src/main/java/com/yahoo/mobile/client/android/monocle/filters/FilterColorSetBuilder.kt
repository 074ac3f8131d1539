/*
 * Collects color configs keyed by resolved display name, in insertion order, each built by running
 * init on a fresh FilterColorBuilder.
 */
package com.yahoo.mobile.client.android.monocle.filters

import androidx.annotation.StringRes
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string

class FilterColorSetBuilder {
    private val colors = LinkedHashMap<String, FilterColorConfig>()

    fun build(): Map<String, FilterColorConfig> {
        return colors
    }

    fun color(@StringRes nameResId: Int, init: FilterColorBuilder.() -> Unit) {
        val id = string(nameResId)
        val builder = FilterColorBuilder(id)
        builder.init()
        // A repeated name overwrites the earlier config but keeps its original position.
        colors[id] = builder.build()
    }
}
