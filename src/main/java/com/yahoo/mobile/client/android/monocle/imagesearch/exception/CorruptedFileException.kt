/*
 * An IllegalStateException subtype with an optional message, for corrupted files.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class CorruptedFileException(message: String? = null) : IllegalStateException(message)
