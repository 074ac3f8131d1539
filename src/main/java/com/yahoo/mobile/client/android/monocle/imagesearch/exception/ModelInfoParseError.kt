/*
 * An IllegalStateException subtype with an optional message, for model info parsing.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class ModelInfoParseError(message: String? = null) : IllegalStateException(message)
