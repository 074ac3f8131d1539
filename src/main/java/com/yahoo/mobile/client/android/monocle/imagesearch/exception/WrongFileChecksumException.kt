/*
 * An IllegalStateException subtype with an optional message, for a checksum mismatch.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class WrongFileChecksumException(message: String? = null) : IllegalStateException(message)
