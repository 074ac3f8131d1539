/*
 * Routes search, suggestion, theme and image-search requests to four Retrofit-backed clients that
 * share one lazily built OkHttpClient, and sends them all to a mock base URL while one is set. The
 * Call.execute extension registers a call in MonocleApiRequestRegistry under a fresh UUID,
 * enqueues it and maps every outcome onto IMNCApiCallback, turning transport errors into
 * MonocleConstants codes. Callers keep the UUID to cancel through cancelRequest; the registry
 * entry is dropped as soon as a response or failure arrives. getAdvancedBackfill fans one search
 * out over several requests and merges their answers under a lock.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.exception.ResponseFailureException
import com.yahoo.mobile.client.android.monocle.getSuggestionQueryPropertyParams
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ImageUploadResult
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionResult
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeResult
import com.yahoo.mobile.client.android.monocle.network.apiclient.MonocleAssistClient
import com.yahoo.mobile.client.android.monocle.network.apiclient.MonocleGraphQLClient
import com.yahoo.mobile.client.android.monocle.network.apiclient.MonocleImageSearchClient
import com.yahoo.mobile.client.android.monocle.network.apiclient.MonocleUtherClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.util.NetworkUtils
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val LOG_TAG = "MonocleApiClient"

/** Writes a debug line to the log. */
internal fun String.log() {
    android.util.Log.d(LOG_TAG, this)
}

/**
 * Extension of Call, which implements Callback and registry the call with a UUID
 *
 * Send the request to remote server
 * @receiver Call<T> the call object for request
 * @param listener IMNCApiCallback<T> the that will be call when the call is complete or not.
 * @return UUID a token that is associated with the call
 */
internal fun <T : Any> Call<T>.execute(listener: IMNCApiCallback<T>): UUID {
    // The call is registered before it is enqueued, so cancelRequest can find it from the moment
    // this function returns the id.
    val requestId: UUID = MonocleApiRequestRegistry.createRequestId(this)
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Clean up for a completed request
            MonocleApiRequestRegistry.removeCompletedRequest(requestId)
            // The try also wraps listener.onSuccess, so anything thrown there ends in onFailure
            // with this response's code and message.
            try {
                if (response.isSuccessful) {
                    // A 2xx response without a body counts as a failure, so a 204 reply leads to
                    // onFailure with code 204.
                    val data = response.body() ?: throw IllegalStateException("response body is null")
                    listener.onSuccess(data)
                } else {
                    // Non-2xx responses also reach the catch, so the listener gets the HTTP status
                    // as statusCode, for example 404, rather than a MonocleConstants code.
                    throw IOException("response is failed")
                }
            } catch (e: Throwable) {
                if (MNCConfigManager.getInstance().isDebug) {
                    "error :$e".log()
                    e.printStackTrace()
                }
                listener.onFailure(response.code(), response.message())
            }
        }

        // Transport failures are classified in a fixed order: lost connectivity first, then a
        // cause of UnknownHostException, then a cause of SocketTimeoutException, then a "Canceled"
        // message, and ERROR_UNKNOWN otherwise.
        override fun onFailure(call: Call<T>, t: Throwable) {
            // Clean up for a completed request
            MonocleApiRequestRegistry.removeCompletedRequest(requestId)
            var statusCode = MonocleConstants.ERROR_UNKNOWN // for  undefined errors
            val errorMsg: String
            // Connectivity is read at callback time, so a timeout is reported as no connection if
            // the device went offline meanwhile; the IOException that NetworkCheckInterceptor
            // throws has no cause and is classified only here.
            val isConnected: Boolean = NetworkUtils.isNetworkAvailable(ContextRegistry.applicationContext)
            if (!isConnected) {
                statusCode = MonocleConstants.ERROR_NO_NETWORK_CONNECTION //NO_NETWORK_CODE
                errorMsg = "NoNetworkConnectionException"
            } else if (t.cause is UnknownHostException) {
                statusCode = MonocleConstants.ERROR_UNKNOWN_HOST // NO_HOST
                errorMsg = UnknownHostException::class.java.simpleName
            } else if (t.cause is SocketTimeoutException) {
                statusCode = MonocleConstants.ERROR_SOCKET_TIMEOUT //  TIME_OUT
                errorMsg = SocketTimeoutException::class.java.simpleName
            } else if (t.message?.contains("Canceled") == true) {
                statusCode = MonocleConstants.ERROR_CANCELED //  REQUEST_CANCELED
                errorMsg = "Canceled"
            } else {
                errorMsg = "UnKnownException"
            }
            if (MNCConfigManager.isDebug) {
                "error : $t".log()
            }
            listener.onFailure(statusCode, errorMsg)
        }
    })
    return requestId
}

/**
 * The SDK's single entry to the search services. Every call is asynchronous unless stated, and
 * returns the id that [cancelRequest] takes.
 */
object MonocleApiClient {

    /**
     * The limit applies separately to the connect, read and write phases, so each phase may take
     * up to 10 seconds.
     */
    private const val TIMEOUT_SECONDS = 10L

    private var httpClient: OkHttpClient? = null

    /** Set by [startMockService]: every service is then built on this base URL. */
    private var mockEndPoint: String? = null

    /**
     * One client for all services, built on first use from the configured user agent and
     * [IMNCHttpClientConfiguration].
     */
    @JvmStatic
    @Synchronized
    fun getHttpClient(): OkHttpClient {
        // Once built, the client is reused, so a user agent or httpClientConfiguration changed
        // after the first request has no effect.
        httpClient?.let { return it }
        val config = MonocleEnvironment.config
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(NetworkCheckInterceptor(config.applicationContext, config.customUserAgent))
        // This runs after the defaults are set, so a configuration can replace the timeouts, and
        // any interceptor it adds runs after NetworkCheckInterceptor.
        config.httpClientConfiguration?.applyTo(builder)
        return builder.build().also { httpClient = it }
    }

    /**
     * Falls back to the fixed name when the JVM's http.agent property is unset.
     */
    @JvmStatic
    fun defaultUserAgent(): String = System.getProperty("http.agent") ?: "Monocle Android"

    /**
     * This takes effect for requests started afterwards, because each request builds its client
     * and service anew.
     */
    internal fun startMockService(endPoint: String) {
        mockEndPoint = endPoint
    }

    internal fun stopMockService() {
        mockEndPoint = null
    }

    /**
     * For ids made by Call.execute this returns false once the request has ended, because every
     * outcome removes the id from the registry.
     */
    @JvmStatic
    fun cancelRequest(requestId: UUID): Boolean = MonocleApiRequestRegistry.cancelRequest(requestId)

    private val serviceBuilder: MonocleRetrofitServiceBuilder
        get() = MonocleRetrofitServiceBuilder(getHttpClient())

    /**
     * Each call builds a fresh client; while a mock endpoint is set, the service is created on
     * that base URL instead of through the provider.
     */
    private fun utherClient() = MonocleUtherClient(
        mockEndPoint?.let { serviceBuilder.createUtherApiService(it) } ?: UtherApiServiceProvider())

    private fun assistClient() = MonocleAssistClient(
        mockEndPoint?.let { serviceBuilder.createAssetApiService(it) } ?: AssetApiServiceProvider())

    private fun graphQLClient() = MonocleGraphQLClient(
        mockEndPoint?.let { serviceBuilder.createGqlApiService(it) } ?: GqlApiServiceProvider())

    private fun imageSearchClient() = MonocleImageSearchClient(
        mockEndPoint?.let { serviceBuilder.createImageSearchService(it) } ?: ImageSearchServiceProvider())

    internal fun getProductList(
        property: MNCAppProperty,
        conditionData: MNCSearchConditionData,
        listener: ResponseListener<MNCSearchResult>?
    ): UUID = utherClient().getProductList(property, conditionData, listener)

    /** The callback gets either the result or the failure as a [ResponseFailureException]. */
    internal fun getProductList(
        property: MNCAppProperty,
        conditionData: MNCSearchConditionData,
        callback: (MNCSearchResult?, Throwable?) -> Unit
    ): UUID = getProductList(property, conditionData, object : ResponseListener<MNCSearchResult> {
        override fun onSuccess(result: MNCSearchResult) = callback(result, null)

        override fun onFailure(statusCode: Int, msg: String?) = callback(null, ResponseFailureException(statusCode, msg))
    })

    internal fun getMerchantList(
        property: MNCAppProperty,
        conditionData: MNCSearchConditionData,
        listener: ResponseListener<MNCSearchResult>?
    ): UUID = utherClient().getMerchantList(property, conditionData, listener)

    /**
     * Searches each cross property and, when [merchantConditionData] is given, the merchants.
     * Once every request has ended the listener gets the results that arrived, keyed by the
     * property name or "merchant_backfill"; it fails only when every request failed.
     */
    internal fun getAdvancedBackfill(
        crossPropertyConditionData: Map<MNCAppProperty, MNCSearchConditionData>,
        merchantConditionData: MNCSearchConditionData?,
        listener: ResponseListener<Map<String, @JvmSuppressWildcards Any?>>
    ): List<UUID> {
        // One request is made per cross property, plus one for merchants when given: two
        // properties with merchant data make 3.
        val pending = crossPropertyConditionData.size + if (merchantConditionData != null) 1 else 0
        // Entries appear in the order the responses arrive, not the order the requests were sent.
        val results = LinkedHashMap<String, Any?>()
        var remaining = pending
        // Only the most recent failure is kept; each new failure overwrites the earlier one.
        var lastFailure: Pair<Int, String?>? = null
        // With nothing to request, the listener succeeds at once and synchronously with an empty
        // map, and no ids are returned.
        if (pending == 0) {
            listener.onSuccess(results)
            return emptyList()
        }

        // Every collector shares results, remaining and lastFailure through the enclosing
        // function's scope.
        fun collector(key: String) = object : ResponseListener<MNCSearchResult> {
            override fun onSuccess(result: MNCSearchResult) = complete { results[key] = result }

            override fun onFailure(statusCode: Int, msg: String?) = complete { lastFailure = statusCode to msg }

            // The record, the decrement and the final check all run under one lock on results, so
            // responses on different threads cannot interleave and only the response that brings
            // remaining to zero calls the listener.
            private fun complete(record: () -> Unit) = synchronized(results) {
                record()
                remaining--
                if (remaining == 0) {
                    val failure = lastFailure
                    // For example, three requests where two fail and one succeeds give onSuccess
                    // with one entry; if all three fail, onFailure gets the last recorded code and
                    // message.
                    if (results.isEmpty() && failure != null) {
                        listener.onFailure(failure.first, failure.second)
                    } else {
                        listener.onSuccess(results)
                    }
                }
            }
        }

        // Ids follow the map's iteration order, and the merchant request's id comes last when
        // there is one.
        val requestIds = crossPropertyConditionData.map { (property, conditionData) ->
            getProductList(property, conditionData, collector(property.name))
        }
        return requestIds + listOfNotNull(merchantConditionData?.let {
            // Merchants are searched under the environment's own app property, whatever properties
            // the cross searches use.
            getMerchantList(MonocleEnvironment.config.appProperty, it, collector("merchant_backfill"))
        })
    }

    internal fun getSuggestionList(
        property: MNCAppProperty,
        conditionData: MNCSearchConditionData,
        listener: ResponseListener<MNCSuggestionResult>?
    ): UUID = assistClient().getSuggestionList(property, conditionData, listener)

    /**
     * This suspending variant returns the result itself and no request id, so cancelRequest cannot
     * reach it.
     */
    internal suspend fun getSuggestionList(property: MNCAppProperty, conditionData: MNCSearchConditionData): MNCSuggestionResult? =
        assistClient().getSuggestionList(property, conditionData)

    /**
     * Blocking: the most searched keywords of a category (all categories when [categoryId] is
     * null), as the assist service ranks them for an empty query. Null when the request fails.
     */
    internal fun fetchPopularKeywords(categoryId: String?, level: Int?): List<String>? {
        val property = MonocleEnvironment.config.appProperty
        val params = LinkedHashMap<String, String>()
        // The same category id is sent as both cid and cat; when categoryId is null, neither key
        // is sent.
        categoryId?.let {
            params["cid"] = it
            params["cat"] = it
        }
        level?.let { params["clv"] = it.toString() }
        params["query"] = ""
        params["property"] = property.getSuggestionQueryPropertyParams()
        params["limit"] = "30"
        // The service is chosen the same way assistClient chooses it, mock endpoint first, but
        // here it is used directly for a blocking call.
        val service = mockEndPoint?.let { serviceBuilder.createAssetApiService(it) } ?: AssetApiServiceProvider()
        // execute() blocks the calling thread; Android throws NetworkOnMainThreadException when
        // this runs on the main thread.
        return try {
            // A non-2xx response has a null body and yields null; null or empty titles are
            // dropped, so the titles "shoes", "" and null give ["shoes"].
            service.getSuggestionList(params).execute().body()?.resultSet?.keywords
                ?.mapNotNull { it.title?.takeIf(String::isNotEmpty) }
        } catch (e: IOException) {
            null
        }
    }

    internal fun getSmartCollectionThemes(listener: ResponseListener<MNCSmartCollectionThemeResult>?): UUID =
        graphQLClient().getSmartCollectionThemes(listener)

    internal fun getModelInfoForImageSearch(listener: ResponseListener<ModelInfo>): UUID =
        imageSearchClient().getModelInfo(listener)

    internal fun uploadImageForImageSearch(roi: String, image: File, callback: (Result<ImageUploadResult>) -> Unit): UUID =
        imageSearchClient().uploadImage(roi, image, resultListener(callback))

    /**
     * The client's updateRoi takes roi before imageUrl, the reverse of this method's parameter
     * order.
     */
    internal fun updateRoiForImageSearch(imageUrl: String, roi: String, callback: (Result<ImageUploadResult>) -> Unit): UUID =
        imageSearchClient().updateRoi(roi, imageUrl, resultListener(callback))

    internal fun getSearchResultForImageSearch(
        requestId: String,
        modelVersion: Int,
        detectedCategory: Int,
        property: String,
        limit: Int,
        callback: (Result<MNCPrismResult>) -> Unit
    ): UUID = imageSearchClient().getSearchResult(requestId, modelVersion, detectedCategory, property, limit, resultListener(callback))

    /**
     * Adapts a Result callback to ResponseListener: success wraps the value, and failure wraps a
     * ResponseFailureException built from statusCode and msg.
     */
    private fun <T> resultListener(callback: (Result<T>) -> Unit) = object : ResponseListener<T> {
        override fun onSuccess(result: T) = callback(Result.success(result))

        override fun onFailure(statusCode: Int, msg: String?) =
            callback(Result.failure(ResponseFailureException(statusCode, msg)))
    }
}
