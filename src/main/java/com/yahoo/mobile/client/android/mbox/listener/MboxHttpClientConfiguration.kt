package com.yahoo.mobile.client.android.mbox.listener

import okhttp3.OkHttpClient

/**
 * This interface allows host application to configure [OkHttpClient] instance for Mbox SDK usage.
 *
 * ### Here's an example of how to use this interface
 * ```
 * // Implement the interface:
 * class MboxConfigurator(
 *     private val context: Context
 * ) : MboxHttpClientConfiguration {
 *
 *     override fun applyTo(builder: OkHttpClient.Builder) {
 *         builder.callTimeout(10, TimeUnit.SECONDS) // or any other OkHttp feature we want to configure
 *     }
 * }
 * ```
 */
interface MboxHttpClientConfiguration {

    /**
     * Apply the configuration to the [OkHttpClient.Builder] instance
     *
     * @param builder the builder instance to configure with the application's defaults
     */
    fun applyTo(builder: OkHttpClient.Builder)
}
