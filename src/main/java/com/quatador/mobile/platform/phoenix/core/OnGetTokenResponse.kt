/*
 * Contract for reporting a token request's outcome: a token string on success, or an error code.
 * The codes run -20 to -26, with -50 as the general code.
 */
package com.quatador.mobile.platform.phoenix.core

interface OnGetTokenResponse {
    fun onTokenReceived(token: String)

    //notify user about the error
    fun onError(errorCode: Int)
    companion object {

        const val INVALID_REQUEST = -20
        const val REAUTHORIZE_USER = -21
        const val UNAUTHORIZED_CLIENT = -22
        const val INVALID_SCOPE = -23
        const val NETWORK_ERROR = -24
        const val SERVER_ERROR = -25
        const val INVALID_RESPONSE = -26
        const val GENERAL_ERROR = -50
    }

}
