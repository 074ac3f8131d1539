/*
 * An IllegalStateException subtype with an optional message, for unsupported devices.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class UnsupportedDeviceException(message: String? = null) : IllegalStateException(message)
