/*
 * An interceptor receives a chain, reads or replaces its request, and calls proceed to get the
 * response from later interceptors. The invoke operator lets a lambda with Chain as its receiver
 * act as an interceptor.
 */
package com.yahoo.hkdeals.notification

interface NotificationInterceptor {
    fun intercept(chain: Chain): NotificationResponse

    interface Chain {
        fun request(): NotificationRequest

        fun proceed(request: NotificationRequest): NotificationResponse
    }

    companion object {
        inline operator fun invoke(crossinline block: Chain.() -> NotificationResponse): NotificationInterceptor =
                object : NotificationInterceptor {
                    override fun intercept(chain: NotificationInterceptor.Chain) = block(chain)
                }
    }
}
