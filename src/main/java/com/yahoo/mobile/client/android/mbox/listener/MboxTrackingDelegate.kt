package com.yahoo.mobile.client.android.mbox.listener

/**
 * Interface definition for a callback to be invoked when Mbox wishes to log a view or click event
 */
interface MboxTrackingDelegate {
    /**
     * Callback to trigger when SDK wishes to log a viewed event.
     *
     * @param name Name of the view event.
     * @param spaceId Space ID of the view event.
     * @param fromUserInteraction A boolean to determine if the view event originated from a user interaction or not.
     * @param params Optional parameters to provide additional context to the event.
     */
    fun logScreenView(name: String, spaceId: Long, fromUserInteraction: Boolean, params: Map<String, Any?>?)

    /**
     * Callback to trigger when SDK wishes to log a click event.
     *
     * @param name Name of the click event.
     * @param spaceId Space ID of the click event.
     * @param fromUserInteraction A boolean to determine if the click event originated from a user interaction or not.
     * @param params Optional parameters to provide additional context to the event.
     */
    fun logEvent(name: String, spaceId: Long, fromUserInteraction: Boolean, params: Map<String, Any?>?)
}
