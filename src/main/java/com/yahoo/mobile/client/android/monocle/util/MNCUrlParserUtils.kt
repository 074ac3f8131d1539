/*
 * Deprecated Java-callable wrappers that create a new MNCDeepLinkParser on every call and return
 * only the conditionData of its result. Callers that need the rest of the parsed deep link should
 * call the parser directly.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.deeplink.MNCDeepLinkParser
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

object MNCUrlParserUtils {

    /**
     * The ReplaceWith expression and its import let the IDE rewrite call sites to the parser call
     * automatically.
     */
    @Deprecated("Use MNCDeepLinkParser.parse() instead",
                ReplaceWith("MNCDeepLinkParser().parse(url).conditionData",
                            "com.yahoo.mobile.client.android.monocle.deeplink.MNCDeepLinkParser"))
    @JvmStatic
    fun handleSearchConditionFromUrlQuery(url: String): MNCSearchConditionData {
        return MNCDeepLinkParser().parse(url).conditionData
    }

    @Deprecated("Use MNCDeepLinkParser.parse() instead",
                ReplaceWith("MNCDeepLinkParser().parse(url, property).conditionData",
                            "com.yahoo.mobile.client.android.monocle.deeplink.MNCDeepLinkParser"))
    @JvmStatic
    fun handleSearchConditionFromUrlQuery(property: MNCAppProperty, url: String): MNCSearchConditionData {
        // Argument order is swapped relative to this overload: the parser takes url first and
        // property second.
        return MNCDeepLinkParser().parse(url, property).conditionData
    }
}
