package com.yahoo.mobile.client.android.monocle.tracking

/**
 * A group of track target type for tracking event.
 */
internal enum class MNCTrackTargetType(val i13nValue: String) {
    /**
     * i13nValue differs from the entry name, e.g. Image carries "img" and ViewAlsoView "vv".
     */
    Image("img"),

    ViewAlsoView("vv"),

    Gallery("gallery"),

    Camera("camera")
}
