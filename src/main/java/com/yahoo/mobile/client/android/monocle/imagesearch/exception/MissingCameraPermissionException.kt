/*
 * An IllegalStateException subtype with an optional message, for missing camera permission.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class MissingCameraPermissionException(message: String? = null) : IllegalStateException(message)
