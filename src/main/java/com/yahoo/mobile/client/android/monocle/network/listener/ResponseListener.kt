/*
 * Receives a typed result, or a failure code and optional message.
 */
package com.yahoo.mobile.client.android.monocle.network.listener

internal interface ResponseListener<in T> {

    fun onSuccess(result: T)

    fun onFailure(statusCode: Int, msg: String?)
}
