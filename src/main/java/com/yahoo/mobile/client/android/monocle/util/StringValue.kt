/*
 * Backs a String property of PreferenceUtils with one entry in a named preferences file and
 * returns defaultValue when that entry is absent. The key lambda runs on every get and set, so the
 * entry used can change between calls.
 */
package com.yahoo.mobile.client.android.monocle.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class StringValue(
        private val fileName: String,
        private val defaultValue: String,
        private val key: () -> String
) : ReadWriteProperty<PreferenceUtils, String> {
    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): String {
        return getPreferences(fileName).getString(key(), defaultValue) ?: defaultValue
    }

    override fun setValue(thisRef: PreferenceUtils, property: KProperty<*>, value: String) {
        getPreferences(fileName).edit().putString(key(), value).apply()
    }

}
