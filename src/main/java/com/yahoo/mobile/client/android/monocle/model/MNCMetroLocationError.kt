package com.yahoo.mobile.client.android.monocle.model

/**
 * Why no metro express location could be given for the user.
 */
enum class MNCMetroLocationError {
    UnknownLocation,
    NoServiceAvailable
}
