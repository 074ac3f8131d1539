/*
 * Sends telemetry through the configured tracking delegate. logEvent forwards a map built by the
 * caller as it is. Duration events pair startDurationEvent with stopDurationEvent by name, keep
 * start times in an in-memory map, and attach the common module and device fields only to the
 * reported duration.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import android.os.Build

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment

object TelemetryTracker {

    const val EVENT_SEARCH_PAGE_FIRST_LOAD = "search_page_first_load"
    const val EVENT_SEARCH_QUERY_RESPONSE = "search_query_response"

    private val eventStartTimes = mutableMapOf<String, Long>()

    private fun addCommonArgs(args: MutableMap<String, String>) {
        args["module"] = "monocle"
        args["version"] = "5.4.0"
        args["device_model"] = Build.MODEL
        args["debug"] = false.toString()
        args["stage"] = MonocleEnvironment.config.utherHostEnvironment.name
        args["property"] = MonocleEnvironment.config.appProperty.name
    }

    fun logEvent(eventName: String, args: Map<String, String>) {
        // An empty name or an empty map is dropped without calling the delegate.
        if (eventName.isEmpty() || args.isEmpty()) {
            return
        }
        MonocleEnvironment.getInstance().config.trackingDelegate.logTelemetryEvent(eventName, args)
    }

    fun startDurationEvent(eventName: String) {
        if (eventName.isEmpty()) {
            return
        }
        // Starting the same name again overwrites the earlier start time, so only the latest start
        // is measured.
        eventStartTimes[eventName] = System.currentTimeMillis()
    }

    fun stopDurationEvent(eventName: String) {
        if (eventName.isEmpty() || !eventStartTimes.containsKey(eventName)) {
            return
        }

        // The entry is removed here, so a second stop without a new start returns early.
        val startTime = eventStartTimes.remove(eventName) ?: return
        val endTime = System.currentTimeMillis()
        val duration: Long = endTime - startTime
        // A zero or negative span, such as after the wall clock moved back, sends nothing.
        if (duration <= 0) {
            return
        }

        val args = mutableMapOf<String, String>()
        addCommonArgs(args)
        args["event_duration"] = duration.toString()
        MonocleEnvironment.config.trackingDelegate.logDurationEvent(eventName, duration, args)
    }
}
