package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.network.retrofit2.PrismServiceV2

/**
 * The provider that provide API for Prism server (V2).
 */
internal object PrismApiServiceV2Provider: () -> PrismServiceV2 {
    /**
     * Creates a new service on each invoke; nothing is cached here, so callers may keep it.
     */
    override fun invoke(): PrismServiceV2 {
        return MonocleRetrofitServiceBuilder(MonocleApiClient.getHttpClient()).createPrismApiServiceV2()
    }
}
