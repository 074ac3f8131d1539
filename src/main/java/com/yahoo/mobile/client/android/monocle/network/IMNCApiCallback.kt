package com.yahoo.mobile.client.android.monocle.network

/**
 * Top level api callback
 */
internal interface IMNCApiCallback<T> {
    /**
     * Success only when a body is present; a missing body goes to onFailure.
     */
    fun onSuccess(response : T)
    /**
     * statusCode is the HTTP code, or 0 or a negative local code when no response came back.
     */
    fun onFailure(statusCode: Int, errorMsg: String)
}
