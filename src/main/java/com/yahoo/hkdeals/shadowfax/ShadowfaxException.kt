/*
 * Wraps a failed request. For example, requestName "subscribe", code 3 and a null message give
 * "subscribe error:3[null]".
 */
package com.yahoo.hkdeals.shadowfax

class ShadowfaxException constructor(
    private val requestName: String,
    private val requestErrorCode: Int,
    val errorMsg: String?
) :
    Exception("$requestName error:$requestErrorCode[$errorMsg]") {
    fun log(src: String) {
        val message = "error for $requestName, error code: $requestErrorCode, error message: $errorMsg"
    }

}
