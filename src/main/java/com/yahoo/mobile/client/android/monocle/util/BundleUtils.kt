/*
 * Converts between string-keyed HashMaps and Android Bundles in both directions. A null input
 * gives an empty Bundle or an empty map.
 */
package com.yahoo.mobile.client.android.monocle.util

import android.os.Bundle

import java.util.HashMap

object BundleUtils {

    @JvmStatic
    fun toBundle(hashMap: HashMap<String, String>?): Bundle {
        val bundle = Bundle()
        if (hashMap != null) {
            val iterator = hashMap.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                bundle.putString(key, hashMap[key])
            }
        }
        return bundle
    }

    @JvmStatic
    fun toHashMap(bundle: Bundle?): HashMap<String, String> {
        val bundleHashMap = HashMap<String, String>()
        val keySet = bundle?.keySet()
        if (bundle != null && keySet != null) {
            for (key in keySet) {
                // Null entries are skipped, and every other value of any type is stored through
                // toString, so an Int 5 comes back as "5".
                if (bundle[key] != null) {
                    bundleHashMap[key] = bundle[key].toString()
                }
            }
        }

        return bundleHashMap
    }
}
