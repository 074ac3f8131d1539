/*
 * Saves one object as JSON text under a fixed key in a named preferences file, acting as a
 * property delegate for PreferenceUtils.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.google.gson.Gson

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This kind of property supports a certain kind of object set/get.
 */
internal class ObjectValue<DataType>(private val classOf: Class<DataType>, private val fileName: String, private val key: String) :
        ReadWriteProperty<PreferenceUtils, DataType?> {

    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): DataType? =
            getPreferences(fileName).getString(key, null)?.let {
                Gson().fromJson(it, classOf)
            }

    /**
     * Assigning null writes a null string, which removes the entry, so the next read returns null.
     */
    override fun setValue(thisRef: PreferenceUtils, property: KProperty<*>, value: DataType?) =
            getPreferences(fileName).edit().putString(key, if (value == null) null else Gson().toJson(value)).apply()
}
