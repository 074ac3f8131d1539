/*
 * Base for account providers that answer web view XHR requests with a one-field JSON body. Each
 * subclass supplies a key, and the two instance helpers wrap {key: "failed"} or {key: "waiting"}
 * in a UTF-8 JSON WebResourceResponse. The companion builds the JSON string and the response
 * separately, so both can be used with any key and value.
 */
package com.quatador.mobile.platform.phoenix.core

import android.webkit.WebResourceResponse
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

/**
 * @hide
 * Abstract class for account provider, define all the associated constants.
 */
abstract class BaseAccountProvider(protected val key: String, protected val tag: String) {

    companion object {
        protected const val STATUS_WAITING = "waiting"
        protected const val STATUS_FAILED = "failed"
        const val BODY_CONTENT_TYPE_JSON = "application/json"
        const val ENCODING_UTF8 = "UTF-8"

        fun getJsonResponseString(key: String, value: String): String {
            val responseJson = JSONObject()
                    .put(key, value)
            return responseJson.toString()
        }

        fun getXHRJsonResponse(jsonString: String): WebResourceResponse {
            return WebResourceResponse(BODY_CONTENT_TYPE_JSON, ENCODING_UTF8, ByteArrayInputStream(jsonString.toByteArray(StandardCharsets.UTF_8)))
        }
    }

    fun getXHRJsonResponseWhenRequestFailed(): WebResourceResponse = getXHRJsonResponse(getJsonResponseString(key, STATUS_FAILED))

    fun getXHRJsonResponseWhenWaiting(): WebResourceResponse = getXHRJsonResponse(getJsonResponseString(key, STATUS_WAITING))
}
