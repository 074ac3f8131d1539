/*
 * Cancels a request through MonocleApiClient by its registry id, and reports whether that id was
 * still registered.
 */
package com.yahoo.mobile.client.android.monocle.network

import java.util.UUID

internal class MNCDefaultCancellableRequest(private val taskId: UUID) : MNCCancellableRequest {
    override fun cancel(): Boolean {
        return MonocleApiClient.cancelRequest(taskId)
    }
}
