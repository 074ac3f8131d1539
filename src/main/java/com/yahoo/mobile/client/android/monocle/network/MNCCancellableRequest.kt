package com.yahoo.mobile.client.android.monocle.network

/***
 * Provide ability to cancel the request
 */
interface MNCCancellableRequest {
    /**
     * The meaning of true depends on the implementation.
     */
    fun cancel(): Boolean
}
