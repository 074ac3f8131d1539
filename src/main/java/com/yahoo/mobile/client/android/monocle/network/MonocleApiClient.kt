package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.util.NetworkUtils
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Extension of Call, which implements Callback and registry the call with a UUID
 *
 * Send the request to remote server
 * @receiver Call<T> the call object for request
 * @param listener IMNCApiCallback<T> the that will be call when the call is complete or not.
 * @return UUID a token that is associated with the call
 */
internal fun <T : Any> Call<T>.execute(listener: IMNCApiCallback<T>): UUID {
    // Registered before enqueue, so the id can cancel the call at once.
    val requestId: UUID = MonocleApiRequestRegistry.createRequestId(this)
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Clean up for a completed request
            MonocleApiRequestRegistry.removeCompletedRequest(requestId)
            // A non-2xx code and a null body both end in onFailure with the HTTP code and message.
            try {
                if (response.isSuccessful) {
                    val data = response.body() ?: throw IllegalStateException("response body is null")
                    listener.onSuccess(data)
                } else {
                    throw IOException("response is failed")
                }
            } catch (e: Throwable) {
                if (MNCConfigManager.getInstance().isDebug) {
                    "error :$e".log()
                    e.printStackTrace()
                }
                // An exception thrown inside listener.onSuccess is caught too, so onFailure can
                // follow onSuccess.
                listener.onFailure(response.code(), response.message())
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Clean up for a completed request
            MonocleApiRequestRegistry.removeCompletedRequest(requestId)
            // Stays 0 when none of the branches below match.
            var statusCode = 0 // for  undefined errors
            val errorMsg: String
            // Checked first, so when offline every failure reports -1, whatever its cause.
            val isConnected: Boolean = NetworkUtils.isNetworkAvailable(ContextRegistry.getApplicationContext())
            if (!isConnected) {
                statusCode = -1 //NO_NETWORK_CODE
                errorMsg = "NoNetworkConnectionException"
            } else if (t.cause is UnknownHostException) {
                statusCode = -2 // NO_HOST
                errorMsg = UnknownHostException::class.java.simpleName
            } else if (t.cause is SocketTimeoutException) {
                statusCode = -3 //  TIME_OUT
                errorMsg = SocketTimeoutException::class.java.simpleName
            } else if (t.message?.contains("Canceled") == true) {
                statusCode = -11 //  REQUEST_CANCELED
                errorMsg = "Canceled"
            } else {
                errorMsg = "UnKnownException"
            }
            if (MNCConfigManager.isDebug()) {
                "error : $t".log()
            }
            // Codes: -1 offline, -2 unknown host, -3 timeout, -11 canceled, 0 other.
            listener.onFailure(statusCode, errorMsg)
        }
    })
    return requestId
}
