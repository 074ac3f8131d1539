/*
 * Forwards success and failure to a ResponseListener held only through a WeakReference, so this
 * wrapper never keeps the callback alive. Once the callback is collected, each call is silently
 * dropped, so callers must keep their own strong reference to it.
 */
package com.yahoo.mobile.client.android.monocle.network.listener

import java.lang.ref.WeakReference

internal class WeakResponseListener<in T>
    (private val callbackRef: WeakReference<ResponseListener<T>>) : ResponseListener<T> {

    companion object {
        @JvmStatic
        fun <T> from(callback: ResponseListener<T>): WeakResponseListener<T> =
                WeakResponseListener(WeakReference(callback))
    }

    override fun onFailure(statusCode: Int, msg: String?) {
        callbackRef.get()?.onFailure(statusCode, msg)
    }

    override fun onSuccess(result: T) {
        callbackRef.get()?.onSuccess(result)
    }
}
