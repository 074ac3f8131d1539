/*
 * Property delegate that keeps a Long in the named preferences file under a fixed key, returning
 * defaultValue when the key is missing. The property's own name is ignored. setValue forwards to
 * storeValue, which callers may also use directly.
 */
package com.yahoo.mobile.client.android.monocle.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LongValue(private val fileName : String, private val key : String, private val defaultValue : Long) : ReadWriteProperty<PreferenceUtils, Long> {
    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): Long {
        return getPreferences(fileName).getLong(key, defaultValue)
    }

    override fun setValue(thisRef: PreferenceUtils, property: KProperty<*>, value: Long) {
        storeValue(thisRef, property, value)
    }

    fun storeValue(thisRef: PreferenceUtils, property: KProperty<*>, value: Long) {
        getPreferences(fileName).edit().putLong(key, value).apply()
    }
}
