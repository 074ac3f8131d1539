/*
 * Walks the interceptor list by index. Each proceed builds a chain for the next position and hands
 * it to the interceptor at the current one, so that interceptor can call proceed again to continue
 * down the list.
 */
package com.yahoo.hkdeals.notification

class NotificationInterceptorChain(
        private val interceptors: List<NotificationInterceptor>,
        private val request: NotificationRequest,
        private val index: Int,
) : NotificationInterceptor.Chain {

    override fun request(): NotificationRequest = request

    override fun proceed(request: NotificationRequest): NotificationResponse {
        // Proceeding past the end throws, so the last interceptor must return a response without
        // calling proceed.
        if (index >= interceptors.size) throw AssertionError()
        // Example: with two interceptors, the chain at index 0 runs the first one with a chain at
        // 1. If that chain proceeds, it runs the second one with a chain at 2.
        val chain = NotificationInterceptorChain(interceptors, request, index + 1)
        val interceptor = interceptors[index]

        val response = interceptor.intercept(chain)
        logExecution(response, interceptor.javaClass.simpleName)

        return response
    }

    private fun logExecution(response: NotificationResponse, name: String) {
        val resultLog = "$name executed, result: ${response.isSuccessful}, code: ${response.code}"
    }

    companion object {
        private val TAG = NotificationInterceptorChain::class.java.simpleName
    }
}
