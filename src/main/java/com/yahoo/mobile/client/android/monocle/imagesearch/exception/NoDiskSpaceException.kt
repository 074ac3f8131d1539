/*
 * An IllegalStateException subtype with an optional message, for lacking disk space.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class NoDiskSpaceException(message: String? = null) : IllegalStateException(message)
