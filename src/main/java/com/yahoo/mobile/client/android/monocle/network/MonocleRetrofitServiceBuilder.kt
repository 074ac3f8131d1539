/*
 * Builds Retrofit proxies for each backend API the library calls, all sharing the one OkHttpClient
 * passed in and all decoding JSON with Gson. Each factory method makes a fresh Retrofit instance
 * from a base URL and turns it into the matching service interface. By default the base URL comes
 * from MonocleEnvironment.config when the method is called, and a caller may pass another endpoint
 * instead.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.network.retrofit2.AssistService
import com.yahoo.mobile.client.android.monocle.network.retrofit2.GraphQLService
import com.yahoo.mobile.client.android.monocle.network.retrofit2.ImageSearchService
import com.yahoo.mobile.client.android.monocle.network.retrofit2.PrismService
import com.yahoo.mobile.client.android.monocle.network.retrofit2.PrismServiceV2
import com.yahoo.mobile.client.android.monocle.network.retrofit2.UtherService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class MonocleRetrofitServiceBuilder(
    private val httpClient: OkHttpClient
) {
    /**
     * A getter rather than a stored value, so each read picks up the current prism host from
     * MonocleEnvironment.config instead of one captured when the builder was made.
     */
    private val prismHostEndPoint: String
        get() = MonocleEnvironment.config.prismHostEnvironment.endPoint

    /**
     * The default argument is evaluated on each call, so it reflects the environment at that
     * moment; the version path ends in "/" because Retrofit rejects a base URL without a trailing
     * slash.
     */
    fun createPrismApiService(
        endPoint: String = "$prismHostEndPoint/api/prism/v1/"
    ): PrismService {
        // Every call builds a new Retrofit object; only the OkHttpClient is shared between the
        // services.
        return Retrofit.Builder()
            .baseUrl(endPoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PrismService::class.java)
    }

    fun createPrismApiServiceV2(
        endPoint: String = "$prismHostEndPoint/api/prism/v2/"
    ): PrismServiceV2 {
        return Retrofit.Builder()
            .baseUrl(endPoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PrismServiceV2::class.java)
    }

    /**
     * Unlike the prism services, this default is taken whole from the uther host environment, with
     * no path appended here.
     */
    fun createUtherApiService(
        endPoint: String = MonocleEnvironment.config.utherHostEnvironment.endPoint
    ): UtherService {
        return Retrofit.Builder()
            .baseUrl(endPoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UtherService::class.java)
    }

    /**
     * Despite the method name, this creates the AssistService and uses the uther environment's
     * assist endpoint as its default.
     */
    fun createAssetApiService(
        endPoint: String = MonocleEnvironment.config.utherHostEnvironment.assistEndPoint
    ): AssistService {
        return Retrofit.Builder()
            .baseUrl(endPoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AssistService::class.java)
    }

    /**
     * Same prism host as the prism services, but under the imageSearch v2 path.
     */
    fun createImageSearchService(
        endPoint: String = "$prismHostEndPoint/api/imageSearch/v2/"
    ): ImageSearchService {
        return Retrofit.Builder()
            .baseUrl(endPoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ImageSearchService::class.java)
    }

    /**
     * Default base URL is the uther environment's GraphQL endpoint.
     */
    fun createGqlApiService(
        endPoint: String = MonocleEnvironment.config.utherHostEnvironment.graphQLEndPoint
    ): GraphQLService {
        return Retrofit.Builder()
            .baseUrl(endPoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GraphQLService::class.java)
    }
}
