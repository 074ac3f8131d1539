/*
 * Forwards mbox analytics callbacks to OathAnalytics. Both methods build the same parameter map
 * from the space id, the interaction flag, the custom params and the user-analytics reason code.
 * They differ only in the event type and trigger they pass.
 */
package com.yahoo.hkdeals.mbox

import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.EventParamMap
import com.quatador.mobile.analytics.OathAnalytics
import com.yahoo.mobile.client.android.mbox.listener.MboxTrackingDelegate

class MboxTrackingDelegateImpl : MboxTrackingDelegate {
    override fun logEvent(
        name: String,
        spaceId: Long,
        fromUserInteraction: Boolean,
        params: Map<String, Any?>?
    ) {
        val eventBuilder = EventParamMap.withDefaults()
            .eventSpaceId(spaceId)
            .userInteraction(fromUserInteraction)
            .customParams(params)
            .reasonCode(Config.ReasonCode.USER_ANALYTICS)
        // Plain events are sent as STANDARD with an UNCATEGORIZED trigger.
        OathAnalytics.logEvent(
            name,
            Config.EventType.STANDARD,
            Config.EventTrigger.UNCATEGORIZED,
            eventBuilder
        )
    }

    override fun logScreenView(
        name: String,
        spaceId: Long,
        fromUserInteraction: Boolean,
        params: Map<String, Any?>?
    ) {
        val eventBuilder = EventParamMap.withDefaults()
            .eventSpaceId(spaceId)
            .userInteraction(fromUserInteraction)
            .customParams(params)
            .reasonCode(Config.ReasonCode.USER_ANALYTICS)
        // Screen views use SCREEN_VIEW for both type and trigger and still go through logEvent.
        OathAnalytics.logEvent(
            name,
            Config.EventType.SCREEN_VIEW,
            Config.EventTrigger.SCREEN_VIEW,
            eventBuilder
        )
    }
}
