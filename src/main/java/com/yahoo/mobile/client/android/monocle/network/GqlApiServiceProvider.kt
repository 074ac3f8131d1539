/*
 * Builds a new GraphQLService on every invocation, over the HTTP client that MonocleApiClient
 * shares.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.network.retrofit2.GraphQLService

/**
 * Provide GraphQLService
 */
internal object GqlApiServiceProvider: () -> GraphQLService {
    override fun invoke(): GraphQLService {
        return MonocleRetrofitServiceBuilder(MonocleApiClient.getHttpClient()).createGqlApiService()
    }
}
