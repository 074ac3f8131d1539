/*
 * A property delegate that stores a nullable MNCDisplayMode in a preferences file as its enum
 * ordinal, with -1 standing for null. On read, any ordinal outside the current enum range falls
 * back to the default.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class DisplayModeValue(
    private val fileName: String,
    private val key: String,
    private val defaultValue: MNCDisplayMode?
) : ReadWriteProperty<PreferenceUtils, MNCDisplayMode?> {

    override fun getValue(thisRef: PreferenceUtils, property: KProperty<*>): MNCDisplayMode? {
        val prefs = getPreferences(fileName)
        // If the key is absent, this yields the default's ordinal, or -1 when the default is null.
        val ordinal = prefs.getInt(key, defaultValue?.ordinal ?: -1)
        val values = MNCDisplayMode.values()
        val length = values.size
        return if (ordinal in 0..(length - 1)) {
            values[ordinal]
        } else {
            defaultValue
        }
    }

    override fun setValue(
        thisRef: PreferenceUtils,
        property: KProperty<*>,
        value: MNCDisplayMode?
    ) {
        // Null is written as -1, so reading it back returns defaultValue rather than null when a
        // default is set. Stored ordinals change meaning if enum constants are reordered.
        getPreferences(fileName).edit()
            .putInt(key, value?.ordinal ?: -1)
            .apply()
    }
}
