package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.network.retrofit2.AssistService

/**
 * The provider that provide API for assist resources.
 */
internal object AssetApiServiceProvider : () -> AssistService {
    /**
     * Builds a new service from the shared HTTP client on every invoke.
     */
    override fun invoke(): AssistService {
        return MonocleRetrofitServiceBuilder(MonocleApiClient.getHttpClient()).createAssetApiService()
    }
}
