/*
 * Builds a failure handler that reports a non-null error to a response listener on the main
 * dispatcher.
 */
package com.yahoo.mobile.client.android.mbox.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A null cause is ignored, so the listener hears nothing.
 */
internal fun updateSeenTimestampFailureHandler(scope: CoroutineScope,
                                               callback: MboxClientAdapter.ResponseListener
): ((Throwable?) -> Unit) = {
    cause: Throwable? ->
    cause?.also {
        scope.launch(context = Dispatchers.Main) {
            callback.onFailed(it)
        }
    }
}
