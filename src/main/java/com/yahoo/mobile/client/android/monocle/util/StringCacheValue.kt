package com.yahoo.mobile.client.android.monocle.util

import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Use this class as a [ReadWriteProperty] delegate to the preferences.
 *
 * This will cache the value using [Gson].
 *
 * @param fileName The name of the shared preferences file
 * @param cacheInterval Cache the value for this long
 */
internal class StringCacheValue<DataType>(
        private val classOf: Class<DataType>,
        private val fileName: String,
        private val cacheInterval: Long,
        private val key: String
) : ReadWriteProperty<PreferenceUtils, DataType?> {

    private fun cachedAtKey() = "${key}_cachedAt"

    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): DataType? {
        val prefs = getPreferences(fileName)
        val value: String? = prefs.getString(key, null)
        val cachedAt = prefs.getLong(cachedAtKey(), 0)
        // A value counts only while it is at most cacheInterval ms old. A missing timestamp reads
        // as 0, so a value stored without one counts as expired.
        return if (value != null && System.currentTimeMillis() - cachedAt <= cacheInterval) {
            Gson().fromJson(value, classOf)
        } else {
            null
        }
    }

    /**
     * A null value stores no string, so the next read returns null. The timestamp is refreshed
     * either way.
     */
    override fun setValue(thisRef: PreferenceUtils, property: KProperty<*>, value: DataType?) {
        getPreferences(fileName).edit()
                .putString(key, value?.let { Gson().toJson(value) })
                .putLong(cachedAtKey(), System.currentTimeMillis())
                .apply()
    }
}
