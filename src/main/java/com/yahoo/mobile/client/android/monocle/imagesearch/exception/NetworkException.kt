/*
 * An IllegalStateException carrying the request's NetworkRequestType and an integer status code.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

class NetworkException(val type: NetworkRequestType, val statusCode: Int,
                       message: String? = null
) : IllegalStateException(message)
