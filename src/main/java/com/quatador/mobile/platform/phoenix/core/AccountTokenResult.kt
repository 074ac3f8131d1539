/*
 * Holds the header and query-parameter maps for an account token, and turns a null argument into
 * an empty map.
 */
package com.quatador.mobile.platform.phoenix.core

class AccountTokenResult(headers: Map<String, String>?, params: Map<String, String>?) {

    val customHeaders: Map<String, String>
    val queryParams: Map<String, String>

    init {
        customHeaders = headers ?: emptyMap()
        queryParams = params ?: emptyMap()
    }
}
