package com.yahoo.mobile.client.android.monocle.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * @property key the key used to save within file
 * @property defaultValue the value returned when key is not found
 * @property fileName the file name where data stored
 */
internal class BooleanValue(
    private val fileName: String,
    private val key: String,
    private val defaultValue: Boolean
) : ReadWriteProperty<PreferenceUtils, Boolean> {

    /**
     * Reads the file on every access with nothing cached here; a missing key yields defaultValue.
     */
    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): Boolean {
        return getPreferences(fileName).getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: PreferenceUtils, property: KProperty<*>, value: Boolean) {
        storeValue(thisRef, property, value)
    }

    fun storeValue(thisRef: PreferenceUtils, property: KProperty<*>, value: Boolean) {
        val prefs = getPreferences(fileName)
        // The inner apply is Kotlin's scope function; the outer apply() is the editor's
        // asynchronous commit.
        prefs.edit().apply { putBoolean(key, value) }.apply()
    }
}
