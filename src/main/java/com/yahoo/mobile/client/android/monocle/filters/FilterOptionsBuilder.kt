/*
 * Collects option configs in call order, resolving each name resource when option is called; build
 * hands back the internal list itself, not a copy.
 */
package com.yahoo.mobile.client.android.monocle.filters

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string

class FilterOptionsBuilder {
    private val options = arrayListOf<FilterOptionConfig>()

    fun build(): List<FilterOptionConfig> = options

    fun option(@StringRes nameResId: Int, @IdRes id: Int): FilterOptionsBuilder {
        options.add(FilterOptionConfig(nameResId.string(), id))
        return this
    }
}
