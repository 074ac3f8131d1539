/*
 * Maps app properties and request parameters to tracking values: a link type per property, and a
 * target type from a destination code.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

internal object MNCTrackEventUtils {
    @JvmStatic
    fun getI13nLinkType(appProperty: MNCAppProperty) = when (appProperty) {
        MNCAppProperty.Sas -> MNCTrackLinkType.Shopping
        MNCAppProperty.Store -> MNCTrackLinkType.Store
        MNCAppProperty.Auction -> MNCTrackLinkType.Auction
        else -> MNCTrackLinkType.Browser
    }

    /**
     * The default for defaultValue is read from the environment config at each call, and
     * JvmOverloads gives Java callers overloads that omit the defaults.
     */
    @JvmStatic
    @JvmOverloads
    fun getI13nTargetType(params: Map<String, Any?>? = null, defaultValue: String = MonocleEnvironment.config.appProperty.name): String {
        // Maps params["destinationType"] to a target type, falling back to defaultValue.
        return params?.get("destinationType")?.let {
            // A destinationType that is not an Int, such as the string "1", fails the cast and
            // falls back to defaultValue.
            when (it as? Int) {
                1 -> "browser"
                2 -> "na"
                else -> defaultValue
            }
        } ?: defaultValue
    }
}
