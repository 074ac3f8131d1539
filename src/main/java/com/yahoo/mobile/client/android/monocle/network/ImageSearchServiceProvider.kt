package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.network.retrofit2.ImageSearchService

/**
 * The provider that provide API for image search server.
 */
internal object ImageSearchServiceProvider: () -> ImageSearchService {
    /**
     * Every invoke builds a fresh service on top of the shared HTTP client.
     */
    override fun invoke(): ImageSearchService {
        return MonocleRetrofitServiceBuilder(MonocleApiClient.getHttpClient()).createImageSearchService()
    }
}
