package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.network.retrofit2.PrismService

/**
 * The provider that provide API for Prism server.
 */
internal object PrismApiServiceProvider: () -> PrismService {
    /**
     * Builds a new service from the shared HTTP client on every invoke.
     */
    override fun invoke(): PrismService {
        return MonocleRetrofitServiceBuilder(MonocleApiClient.getHttpClient()).createPrismApiService()
    }
}
