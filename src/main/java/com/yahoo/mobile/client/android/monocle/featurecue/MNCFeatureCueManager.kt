/*
 * Keeps at most one configuration for each pair of app property and cue type in a single shared
 * map. setConfig replaces any earlier entry, removeConfig drops it, and getConfig returns null
 * when none is set.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.monocle.MNCAppProperty

object MNCFeatureCueManager {
    private val configs = mutableMapOf<String, MNCFeatureCueConfiguration>()

    /**
     * Keys join the two enum names; for example, Store with CompareBar gives "Store:CompareBar".
     */
    private fun buildKey(property: MNCAppProperty, type: MNCFeatureCueType): String =
            "${property.name}:${type.name}"

    internal fun getConfig(
            property: MNCAppProperty,
            type: MNCFeatureCueType): MNCFeatureCueConfiguration? {
        return configs[buildKey(property, type)]
    }

    fun removeConfig(
            property: MNCAppProperty,
            type: MNCFeatureCueType) {
        configs.remove(buildKey(property, type))
    }

    fun setConfig(
            property: MNCAppProperty,
            type : MNCFeatureCueType,
            config: MNCFeatureCueConfiguration) {
        configs[buildKey(property, type)] = config
    }
}
