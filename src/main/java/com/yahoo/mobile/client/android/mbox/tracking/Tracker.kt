/*
 * Forwards the SDK's screen views and events to the tracking delegate held by MboxEnvironment and
 * marks each call as user-initiated. trackMessageList builds the parameters for the current tab's
 * message list and passes them to logScreenView. logScreenView logs the screen view and then an
 * event, both with the same parameter map.
 */
package com.yahoo.mobile.client.android.mbox.tracking

import com.yahoo.mobile.client.android.mbox.MboxEnvironment
import com.yahoo.mobile.client.android.mbox.listener.MboxTrackingDelegate
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig

/**
 * Tracking functions for Mailbox SDK.
 */
internal object Tracker {

//region Events

    const val EVENT_LIST_TAB_CLICK = "mboxsdk_tab_click"
    const val EVENT_LIST_REMIND_DISPLAY = "mboxsdk_list_remind_display"
    const val EVENT_LIST_REFRESH = "mboxsdk_list_refresh"
    const val EVENT_LIST_LOADMORE = "mboxsdk_list_loadmore"
    const val EVENT_LIST_REMIND_CLICK = "mboxsdk_list_remind_click"
    const val EVENT_LIST_MESSAGE_CLICK = "mboxsdk_list_message_click"

//endregion

    private val trackingDelegate: MboxTrackingDelegate
        get() = MboxEnvironment.trackingDelegate

    @JvmStatic
    fun trackMessageList(tabHostConfig: MboxTabHostConfig, currentTab: Int) {
        // Throws if currentTab is outside the range of tabHostConfig.tabs.
        val tabConfig = tabHostConfig.tabs[currentTab]
        val spaceId = tabHostConfig.spaceIdConfig.getSpaceId(MboxSpaceType.MessageList)

        // The space id is sent twice, as the Long argument and as a string in the parameters.
        val params = FlurryParams()
            .screenName(tabConfig.i13nParamOfScreenName)
            .tabName(tabConfig.title)
            .spaceId(spaceId.toString())

        logScreenView(tabConfig.i13nScreenName, tabConfig.i13nEventName, spaceId, params)
    }

    @JvmStatic
    fun logEvent(event: String, spaceId: Long) {
        // The delegate receives null as the parameter map when there are no params.
        trackingDelegate.logEvent(event, spaceId, fromUserInteraction = true, null)
    }

    @JvmStatic
    fun logEvent(event: String, spaceId: Long, params: FlurryParams) {
        trackingDelegate.logEvent(event, spaceId, fromUserInteraction = true, params.map)
    }

    @JvmStatic
    fun logScreenView(
        screenName: String,
        eventName: String,
        spaceId: Long,
        params: FlurryParams,
    ) {
        // The screen view is logged before the event, and both calls share one map instance.
        trackingDelegate.logScreenView(screenName, spaceId, fromUserInteraction = true, params.map)
        logEvent(eventName, spaceId, params)
    }
}
