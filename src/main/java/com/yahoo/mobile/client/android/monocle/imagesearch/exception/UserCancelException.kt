/*
 * An IllegalStateException subtype with an optional message, for user cancellation.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class UserCancelException(message: String? = null) : IllegalStateException(message)
