/*
 * Property delegate that keeps an Int in the named preferences file under a fixed key, returning
 * defaultValue when the key is missing. The property's own name is ignored. setValue forwards to
 * storeValue, which callers may also use directly.
 */
package com.yahoo.mobile.client.android.monocle.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntValue(private val fileName : String, private val key : String, private val defaultValue : Int) : ReadWriteProperty<PreferenceUtils, Int>{
    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): Int {
        return getPreferences(fileName).getInt(key, defaultValue)
    }

    override fun setValue(thisRef: PreferenceUtils, property: KProperty<*>, value: Int) {
        storeValue(thisRef, property, value)
    }

    fun storeValue(thisRef: PreferenceUtils, property: KProperty<*>, value: Int) {
        getPreferences(fileName).edit().putInt(key, value).apply()
    }
}
