package com.yahoo.mobile.client.android.monocle.network

import java.util.UUID
import retrofit2.Call

/**
 * Keep track of a map of Call<*>
 */
internal object MonocleApiRequestRegistry {
    private val requests = mutableMapOf<UUID, Call<*>>()

    /**
     * @param requestId the request id
     * @return boolean indicate whether the id request is actually cancelled. If not, return false
     */
    fun cancelRequest(requestId: UUID): Boolean {
        if (!requests.containsKey(requestId)) return false
        // Removed before cancel, so a later removeCompletedRequest for this id returns null.
        val call = requests.remove(requestId)
        call?.cancel()
        return true
    }

    /**
     * @param call the call that associated with the returned id
     * @return UUID a new created unique id associate with the key
     */
    fun createRequestId(call: Call<*>): UUID {
        // A random id per registration, so the same Call gets a separate entry each time.
        val newId = UUID.randomUUID()
        requests[newId] = call
        return newId
    }

    /**
     * Cancel associated request and remove it from registry
     *
     * @param requestId
     * @return the object associated with the given id. Null otherwise
     */
    fun removeCompletedRequest(requestId: UUID): Call<*>? {
        val call = requests[requestId] ?: return null
        // Cancels every call that is not both canceled and executed before dropping it.
        if (call.isCanceled == false || call.isExecuted == false) {
            call.cancel()
        }
        return requests.remove(requestId)
    }
}
