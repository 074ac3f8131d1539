/*
 * Builds tracking event names from a postfix, either after the prefix held in tracking params or
 * inside a fixed no-result pattern keyed by a cross property.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.MNCAppProperty

internal sealed class MNCTrackEventNameRule {
    abstract fun getEventName(postfix: String): String

    class ByPrefix(private val trackingParams: MNCTrackingParams) : MNCTrackEventNameRule() {
        override fun getEventName(postfix: String) = trackingParams.eventPrefix + postfix
    }

    class CrossProperty(private val crossProperty: MNCAppProperty) : MNCTrackEventNameRule() {
        override fun getEventName(postfix: String) =
            "ssdk_searchnoresult_${getPropertyKeyword(crossProperty)}_$postfix"

        /**
         * Example: Sas with postfix "x" yields "ssdk_searchnoresult_buy_x"; any property other
         * than Sas, Store or Auction throws IllegalStateException.
         */
        private fun getPropertyKeyword(property: MNCAppProperty) = when (property) {
            MNCAppProperty.Sas -> "buy"
            MNCAppProperty.Store -> "mall"
            MNCAppProperty.Auction -> "bid"
            else -> error("Unsupported property: ${property.name}")
        }
    }
}
