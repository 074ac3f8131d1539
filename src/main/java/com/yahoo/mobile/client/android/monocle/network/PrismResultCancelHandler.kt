/*
 * Cancels the API client request for the stored ID when invoked, whatever the cause.
 */
package com.yahoo.mobile.client.android.monocle.network

import java.util.UUID

internal class PrismResultCancelHandler (private val retrofitRequestId: UUID): (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        MonocleApiClient.cancelRequest(retrofitRequestId)
    }
}
