/*
 * Collects area names, resolving each string resource when area is called and keeping call order.
 */
package com.yahoo.mobile.client.android.monocle.filters

import androidx.annotation.StringRes
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string

class FilterAreasBuilder {

    private val names = ArrayList<String>()

    fun area(@StringRes nameResId: Int) {
        names.add(string(nameResId))
    }

    fun build(): List<String> = names
}
