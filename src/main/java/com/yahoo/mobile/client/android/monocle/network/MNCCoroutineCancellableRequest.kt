/*
 * Cancels a coroutine Job; cancel reports true whether or not the job had already finished.
 */
package com.yahoo.mobile.client.android.monocle.network

import kotlinx.coroutines.Job

class MNCCoroutineCancellableRequest(private val job: Job) : MNCCancellableRequest {
    override fun cancel(): Boolean {
        job.cancel()
        return true
    }
}
