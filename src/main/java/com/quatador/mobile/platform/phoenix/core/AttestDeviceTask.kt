/*
 * Runs device attestation on a background thread. First, doInBackground fetches a nonce for the
 * device ID from the attestation endpoint and passes the nonce's bytes to the SafetyNet client.
 * Then the success listener posts the returned JWS token back to the same endpoint. The outcome
 * reaches the optional listener as onSuccess or as onError with a negative code, from whichever
 * step ends the flow. Network failures from either request go through handleNetworkError, which
 * turns the HTTP status into a code and logs it. The task must be executed with a Context as its
 * first argument, and the listener factories, parsers and client getter are open so they can be
 * replaced.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.quatador.mobile.network.core.Network
import com.quatador.mobile.network.core.NetworkException
import com.quatador.mobile.platform.phoenix.attestation.R
import org.json.JSONException
import org.json.JSONObject

/**
 * @hide
 * Helper task to initiate the device attestation flow.
 *
 *
 * Given a device ID and callbacks, start the device attestation task. This will involve:
 * - Querying the device attestation service to retrieve a signed nonce
 * - Querying Google Safetynet service to attest the device, using the signed nonce
 * - Sending the attestation results back to our device attestation service, which will mark the device as attested.
 */
@OpenForTesting
open class AttestDeviceTask(
    private val listener: DeviceAttestationResponse?,
    private val deviceId: String
) : AsyncTask<Any, Void, Void>() {

    companion object {
        /**
         * HTTP status for too many requests, which handleNetworkError maps to -972.
         */
        const val TOO_MANY_REQUESTS_ERROR = 429
    }

    /**
     * Raw body of the nonce response, written and parsed within the same doInBackground call.
     */
    private var nonceResponse: String? = null
    /**
     * Last code set by handleNetworkError, and -1 until a network error occurs.
     */
    private var errorCode = -1;

    private fun handleNetworkError(e: NetworkException) {
        val responseCode: Int = e.responseCode
        // Maps the HTTP status to a negative code. For example, 403 becomes -973, and any status
        // other than 400, 403 or 429, such as 500, becomes -970.
        errorCode = when (responseCode) {
            400 -> -974
            403 -> -973
            TOO_MANY_REQUESTS_ERROR -> -972
            else -> -970
        }
        PhoenixAnalytics.getInstance().logErrorMessage("phnx_safetynet_attest_failure", e.localizedMessage)
        listener?.onError(errorCode)
    }

    private fun buildAttestationUri(context: Context): Uri {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https")
                .authority(BaseUriBuilder.getTopLevelDomainUrl(context, "api.device.%s"))
                .appendEncodedPath("v1/device/android/attestation")
        return uriBuilder.build();
    }

    @VisibleForTesting
    open fun createFailureListener(): OnFailureListener {
        // Handles SafetyNet failures. For an ApiException the logged message also includes the
        // readable status code, but the listener always receives -970.
        return OnFailureListener { e ->
            var errorMessage: String? = e.message
            if (e is ApiException) {
                errorMessage = "ApiException: ${CommonStatusCodes.getStatusCodeString(e.statusCode)}: ${e.localizedMessage}"
            }
            PhoenixAnalytics.getInstance().logErrorMessage("phnx_safetynet_attest_google_api_failure", errorMessage)
            listener?.onError(-970)
        }
    }

    @VisibleForTesting
    open fun createSuccessListener(context: Context): OnSuccessListener<SafetyNetApi.AttestationResponse> {
        // Runs on the executor given to addOnSuccessListener in doInBackground, so the synchronous
        // POST in sendAttestation stays off the main thread.
        return OnSuccessListener { response -> sendAttestation(context, response) }
    }

    open fun getSafetyNetClient(context: Context): SafetyNetClient {
        return SafetyNet.getClient(context)
    }

    @VisibleForTesting
    open fun parseNonceFromJson(result: String?): String {
        val nonce: String
        try {
            val jsonObject = JSONObject(result)
            // optString gives an empty string when the nonce key is missing, so a missing nonce
            // and a parse failure both return empty, and doInBackground treats empty as an error.
            nonce = jsonObject.optString("nonce")
        } catch (e: JSONException) {
            PhoenixAnalytics.getInstance().logErrorMessage("phnx_safetynet_attest_failure", "JSON Parsing exception")
            return ""
        }
        return nonce
    }

    @VisibleForTesting
    open fun parseSendTokenResponseFromJson(result: String?): Int {
        val nextTime: Int
        try {
            val jsonObject = JSONObject(result)
            // optInt gives 0 when the key is missing or not numeric, so a body without
            // nextAttestationTime still counts as success in sendAttestation.
            nextTime = jsonObject.optInt("nextAttestationTime")
        } catch (e: JSONException) {
            PhoenixAnalytics.getInstance().logErrorMessage("phnx_safetynet_attest_failure", "JSON Parsing exception")
            return -1
        }
        return nextTime
    }

    private fun buildNonceUri(context: Context): Uri {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https")
                .authority(BaseUriBuilder.getTopLevelDomainUrl(context, "api.device.%s"))
                .appendEncodedPath("v1/device/android/attestation")
                .appendEncodedPath("nonce")
                .appendQueryParameter("deviceId", deviceId)
                .appendQueryParameter("appId", context.packageName)
                .appendQueryParameter("appVersion", BaseUriBuilder.getAppVersion(context))
                .appendQueryParameter("sdkVersion", Build.VERSION.SDK_INT.toString())
        return uriBuilder.build()
    }

    private fun buildAttestationRequestBody(context: Context, token: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("deviceId", deviceId)
        jsonObject.put("token", token)
        jsonObject.put("appId", context.packageName)
        jsonObject.put("appVersion", BaseUriBuilder.getAppVersion(context))
        jsonObject.put("sdkVersion", Build.VERSION.SDK_INT.toString())
        return jsonObject.toString()
    }

    open fun sendAttestation(context: Context, attestationResponse: SafetyNetApi.AttestationResponse) {
        // The JWS result is the signed attestation SafetyNet returned for the nonce, and it is
        // forwarded unchanged as the token field.
        val token = attestationResponse.jwsResult
        try {
            val sendTokenUri = buildAttestationUri(context)
            val body = buildAttestationRequestBody(context, token)
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            val nextTime = parseSendTokenResponseFromJson(Network.getInstance(context).executeJsonPostSync(context, sendTokenUri, headers, body))
            // Any negative value, including the -1 from a parse failure, ends the flow with -970.
            // A value of 0 or more counts as success.
            if (nextTime < 0) {
                listener?.onError(-970)
                return
            }
            PhoenixAnalytics.getInstance().logEvent("phnx_safetynet_attest_success", null)
            listener?.onSuccess()
        } catch (e: NetworkException) {
            handleNetworkError(e)
        }
    }

    override fun doInBackground(vararg params: Any): Void? {
        // The first execute argument must be a Context, or the cast throws.
        val context: Context = params[0] as Context
        try {
            val nonceUri: Uri = buildNonceUri(context)
            // Synchronous GET. A NetworkException here skips the SafetyNet step and goes straight
            // to handleNetworkError.
            nonceResponse = Network.getInstance(context).executeGetSync(context, nonceUri, null)
            val nonce = parseNonceFromJson(nonceResponse)
            if (nonce.isEmpty()) {
                listener?.onError(-970)
                return null
            }
            val onSuccessListener = createSuccessListener(context)
            val onFailureListener = createFailureListener()
            val safetyNetClient = getSafetyNetClient(context)
            // The nonce string's UTF-8 bytes become the SafetyNet nonce. The call returns at once,
            // and the flow continues in one of the listeners on THREAD_POOL_EXECUTOR.
            safetyNetClient.attest(nonce.toByteArray(), context.getString(R.string.ATTEST_API_KEY))
                    .addOnSuccessListener(THREAD_POOL_EXECUTOR, onSuccessListener)
                    .addOnFailureListener(THREAD_POOL_EXECUTOR, onFailureListener)
        } catch (e: NetworkException) {
            handleNetworkError(e)
        }
        // Returns before attestation finishes, so completion is reported only through the
        // listener.
        return null
    }
}
