/*
 * Builds a new UtherService on each invocation over MonocleApiClient's shared HTTP client;
 * MonocleApiClient uses it whenever no mock endpoint is set.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.network.retrofit2.UtherService

/**
 * The provider that provide API for UtherService.
 */
internal object UtherApiServiceProvider: () -> UtherService {
    override fun invoke(): UtherService {
        return MonocleRetrofitServiceBuilder(MonocleApiClient.getHttpClient()).createUtherApiService()
    }
}
