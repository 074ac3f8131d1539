/*
 * Signals that Flurry event parameters overflowed, as an illegal state.
 */
package com.yahoo.mobile.client.android.monocle.tracking.exception

internal class FlurryParamOverflowException(message: String) : IllegalStateException(message)
