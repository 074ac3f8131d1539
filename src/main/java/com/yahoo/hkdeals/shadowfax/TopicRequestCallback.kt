package com.yahoo.hkdeals.shadowfax

import com.quatador.mobile.shadowfax.IRequestCallback

/**
 * Echoes the subscribe flag back so one listener can tell subscribe from unsubscribe results for
 * this topic.
 */
class TopicRequestCallback internal constructor(
    private val listener: TopicSubscribeListener,
    private val subscribe: Boolean,
    private val topic: String
) : IRequestCallback {

    /**
     * This method is invoked if the request failed.
     *
     * @param requestErrorCode The error code returned by the request
     * @param errorMsg The error message returned by the request
     */
    override fun onError(requestErrorCode: Int, errorMsg: String?) {
        val e = ShadowfaxException(topic, requestErrorCode, errorMsg)
        e.log("ShadowfaxApiImpl")
        // The error is logged before the listener runs.
        listener.onComplete(subscribe, false, e)
    }

    /**
     * This method is invoked if the request succeeded.
     */
    override fun onSuccess() {
        listener.onComplete(subscribe, true, null)
    }
}
