package com.yahoo.mobile.client.android.monocle.network

import androidx.annotation.VisibleForTesting
import okhttp3.OkHttpClient

/**
 * Mock Injector for test case -- should only be used by Tests
 */
@VisibleForTesting
class MonocleApiClientMockHelper {

    /**
     * Delegates to MonocleApiClient, so the mock endpoint applies to every caller.
     */
    fun startMockService(endPoint: String) {
        MonocleApiClient.startMockService(endPoint)
    }

    fun stopMockService() {
        MonocleApiClient.stopMockService()
    }

    val httpClient: OkHttpClient
        get() = MonocleApiClient.getHttpClient()
}
