/*
 * Callback reporting whether push setup succeeded, with the token or the failure.
 */
package com.yahoo.hkdeals.shadowfax

interface ShadowfaxInitListener {
    fun onShadowfaxInitialized(
        token: String?,
        isInitSuccess: Boolean,
        exception: ShadowfaxException?
    )
}
