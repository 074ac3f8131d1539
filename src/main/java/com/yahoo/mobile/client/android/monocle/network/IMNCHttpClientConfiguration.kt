package com.yahoo.mobile.client.android.monocle.network

import okhttp3.OkHttpClient

/**
 * A contract that will register in the [MonocleApiClient]. And the configuration
 * will apply to the [MonocleApiClient] OkHttpClient
 */
interface IMNCHttpClientConfiguration {
    /**
     * Returns nothing, so all settings must be applied to the given builder.
     */
    fun applyTo(builder: OkHttpClient.Builder)
}
