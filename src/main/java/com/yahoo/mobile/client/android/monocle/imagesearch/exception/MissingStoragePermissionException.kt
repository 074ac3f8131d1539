/*
 * An IllegalStateException subtype with an optional message, for missing storage permission.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class MissingStoragePermissionException(message: String? = null) : IllegalStateException(message)
