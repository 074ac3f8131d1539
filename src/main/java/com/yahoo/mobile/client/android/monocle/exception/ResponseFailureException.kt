package com.yahoo.mobile.client.android.monocle.exception

/**
 * Thrown when client request succeeded but yields a failure response from the server.
 */
class ResponseFailureException(val statusCode: Int, message: String?) : IllegalStateException(message)
