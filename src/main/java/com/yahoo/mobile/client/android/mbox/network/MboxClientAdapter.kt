/*
 * Turns MboxClient calls into callback-style requests. Each public method launches a coroutine on
 * Dispatchers.IO under its own SupervisorJob, which is a child of the shared scope. The result
 * goes to ResponseListener.onSucceed, and any throwable that ends the coroutine is posted to
 * onFailed on Dispatchers.Main. cleanUp cancels the shared scope, so requests still running, and
 * any made later, are cancelled with it.
 */
package com.yahoo.mobile.client.android.mbox.network

import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MboxClientAdapter {

    interface ResponseListener {
        fun onSucceed(response: MboxApiResponse)
        fun onFailed(error: Throwable)
    }

    /**
     * Swallows uncaught coroutine exceptions so a failed request does not crash the app; callers
     * learn of failures only through invokeOnCompletion.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    internal val scope = CoroutineScope(Job() + Dispatchers.Main + exceptionHandler)

    fun cleanUp() {
        scope.cancel()
    }

    fun getMessages(cookie: String, categories: Map<String, Set<String>>, limit: Int, offset: String?, callback: ResponseListener) {
        // Each call gets its own supervisor child of the scope's Job, so one failing request does
        // not cancel the scope or other requests, while cleanUp still cancels this one.
        val job = SupervisorJob(scope.coroutineContext[Job])
        scope.launch(job + Dispatchers.IO){
            val result = MboxClient.getMessages(cookie, categories, limit, offset)
            // This runs on the IO thread, not Main. If onSucceed throws, onFailed also receives
            // that throwable.
            callback.onSucceed(result)
        }.invokeOnCompletion {
            // Non-null on both exceptions and cancellation; after cleanUp the Main launch is
            // itself cancelled, so onFailed is not delivered.
            if (it != null) {
                scope.launch(Dispatchers.Main) {
                    callback.onFailed(it)
                }
            }
        }
        // Completing the supervisor lets it finish once its child does, instead of staying active
        // under the scope.
        job.complete()
    }

    fun getUnseenMessagesCount(cookie: String, categories: Map<String, Set<String>>, callback: ResponseListener) {
        val job = SupervisorJob(scope.coroutineContext[Job])
        scope.launch(job + Dispatchers.IO){
            val result = MboxClient.getUnseenMessagesCount(cookie, categories)
            callback.onSucceed(result)
        }.invokeOnCompletion {
            if (it != null) {
                scope.launch(Dispatchers.Main) {
                    callback.onFailed(it)
                }
            }
        }
        job.complete()
    }

    fun updateMessageStatus(cookie: String, messageId: String, status: MboxMessageStatus, callback: ResponseListener) {
        val job = SupervisorJob(scope.coroutineContext[Job])
        scope.launch(job + Dispatchers.IO){
            val result = MboxClient.updateMessageStatus(cookie, messageId, status)
            callback.onSucceed(result)
        }.invokeOnCompletion {
            if (it != null) {
                scope.launch(Dispatchers.Main) {
                    callback.onFailed(it)
                }
            }
        }
        job.complete()
    }

    fun updateSeenTimestamp(cookie: String, categories: Map<String, Set<String>>, timestamp: Long, callback: ResponseListener) {
        val job = SupervisorJob(scope.coroutineContext[Job])
        scope.launch(job + Dispatchers.IO){
            val result = MboxClient.updateSeenTimestamp(cookie, categories, timestamp)
            callback.onSucceed(result)
        }.invokeOnCompletion {
            if (it != null) {
                scope.launch(Dispatchers.Main) {
                    callback.onFailed(it)
                }
            }
        }
        job.complete()
    }
}
