package com.yahoo.mobile.client.android.monocle.tracking

/**
 * Whether an event is sent as an event or as a screen view.
 */
enum class MNCTrackEventType {
    Event,
    ScreenView
}
