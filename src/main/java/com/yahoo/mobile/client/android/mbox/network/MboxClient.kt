package com.yahoo.mobile.client.android.mbox.network

import com.google.gson.Gson
import com.yahoo.mobile.client.android.libs.tlscompact.TLSOkHttpClientWrapper
import com.yahoo.mobile.client.android.mbox.MboxConfigManager
import com.yahoo.mobile.client.android.mbox.MboxEnvironment
import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements remote API calls to Noldor service on top of OkHttp and Retrofit.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
object MboxClient {

    private val httpClient: OkHttpClient = createHttpClient()

    private val noldorService: NoldorService

    /**
     * httpClient is declared above this block, so it is already built here; createNoldorService
     * reads it, and moving this block above that declaration would hand Retrofit a null client.
     */
    init {
        noldorService = createNoldorService()
    }

    private fun createHttpClient(): OkHttpClient {
        val httpClientConfiguration = MboxEnvironment.getInstance().httpClientConfiguration
        val logging = HttpLoggingInterceptor().apply {
            level = when {
                // BASIC logs only the request and response lines, and release builds log nothing.
                MboxConfigManager.isRelease -> HttpLoggingInterceptor.Level.NONE
                else -> HttpLoggingInterceptor.Level.BASIC
            }
        }
        // Connect and read each get 10 seconds, while callTimeout caps the whole call at 30
        // seconds.
        val builder = TLSOkHttpClientWrapper.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
        httpClientConfiguration?.applyTo(builder)

        return builder.build()
    }

    /**
     * Calls Noldor's getMessages API and returns the MboxApiResponse in a coroutine.
     *
     * @param cookie    Auth cookie required by Noldor API.
     * @param categories    Filtering categories, sent as a comma separated query string.
     * @param limit     Max number of messages to return.
     * @param offset    Optional offset passed to the API.
     *
     * @return MboxApiResponse instance.
     */
    suspend fun getMessages(cookie: String, categories: Map<String, Set<String>>, limit: Int,
                             offset: String? = null): MboxApiResponse =
            suspendCancellableCoroutine { continuation ->
                val messages = noldorService.getMessages(
                        cookie, toQueryString(categories), limit, offset
                )
                messages.enqueueWith(continuation) { it.body() ?: throw IllegalArgumentException("body is null") }
                // Cancelling the Call makes OkHttp report onFailure; a continuation that is
                // already cancelled ignores that late resume, so the error does not surface.
                continuation.invokeOnCancellation { messages.cancel() }
            }

    /**
     * Calls Noldor's getUnseenMessagesCount API and returns the MboxApiResponse in a coroutine.
     *
     * @param cookie        Auth cookie required by Noldor API.
     * @param categories    Filtering categories, sent as a comma separated query string.
     *
     * @return MboxApiResponse instance.
     */
    suspend fun getUnseenMessagesCount(cookie: String, categories: Map<String, Set<String>>):
            MboxApiResponse = suspendCancellableCoroutine {continuation ->
        val unseenMessagesCount = noldorService.getUnseenMessagesCount(cookie, toQueryString(categories))
        unseenMessagesCount.enqueueWith(continuation) { it.body() ?: throw IllegalArgumentException("body is null") }
        continuation.invokeOnCancellation { unseenMessagesCount.cancel() }
    }

    /**
     * Calls Noldor's updateMessageStatus API and returns the MboxApiResponse in a coroutine.
     *
     * @param cookie    Auth cookie required by Noldor API.
     * @param messageId Unique Mbox message identifier.
     * @param status    MboxMessageStatus enum type status applied to the message.
     *
     * @return MboxApiResponse instance.
     */
    suspend fun updateMessageStatus(cookie: String, messageId: String, status: MboxMessageStatus):
            MboxApiResponse = suspendCancellableCoroutine { continuation ->
        val call = noldorService.updateMessageStatus(cookie, messageId, toJsonBody { mapOf("status" to status.value) })
        call.enqueueWith(continuation) {
            // All 204 responses will be interpreted as the message status update is successful.
            when (it.code()) {
                // A 204 carries no body, so body() would be null; the result is built from the
                // status that was sent.
                HttpURLConnection.HTTP_NO_CONTENT -> MboxApiResponse(status = status.value)
                else -> it.body() ?: throw IllegalArgumentException("body is null")
            }
        }
        continuation.invokeOnCancellation { call.cancel() }
    }

    /**
     * Calls Noldor's updateSeenTimestamp API and returns the MboxApiResponse in a coroutine.
     *
     * @param cookie        Auth cookie required by Noldor API.
     * @param categories    Categories that have been seen since timestamp.
     * @param timestamp     Date to set as new seen date timestamp.
     *
     * @return MboxApiResponse instance.
     */
    suspend fun updateSeenTimestamp(cookie: String, categories: Map<String, Set<String>>, timestamp: Long):
            MboxApiResponse = suspendCancellableCoroutine { continuation ->
        val call = noldorService.updateSeenTimestamp(cookie, toQueryString(categories), toJsonBody {
            // Gson writes the Long as a JSON number, e.g. {"timestamp":1500}.
            mapOf("timestamp" to timestamp)
        })
        call.enqueueWith(continuation) {
            // All 204 responses will be interpreted as the update is successful.
            when (it.code()) {
                // As with status updates, a 204 has no body; the result echoes the timestamp that
                // was sent.
                HttpURLConnection.HTTP_NO_CONTENT -> MboxApiResponse(timestamp = timestamp)
                else -> it.body() ?: throw IllegalArgumentException("body is null")
            }
        }
        continuation.invokeOnCancellation { call.cancel() }
    }

    private fun <T, R> Call<T>.enqueueWith(continuation: CancellableContinuation<R>, translate: (Response<T>) -> R) {
        this.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, error: Throwable) {
                continuation.resumeWithException(error)
            }

            override fun onResponse(call: Call<T>, response: Response<T>?) {
                // Any exception from translate, such as a null body, is routed into the
                // continuation so the caller's suspend call throws it.
                try {
                    // The callback parameter is nullable here, so a missing response becomes an
                    // exception in the coroutine instead of a crash on the callback thread.
                    response ?: throw IllegalStateException("Response is null")
                    continuation.resume(translate(response))
                } catch (error: Throwable) {
                    continuation.resumeWithException(error)
                }
            }
        })
    }

    /**
     * The endpoint is read once, when the object is first initialized, so later changes to
     * hostEnvironment do not reach this service.
     */
    private fun createNoldorService(endPoint: String = MboxEnvironment.hostEnvironment.endPoint):
            NoldorService = Retrofit.Builder()
            .baseUrl(endPoint)
            .client(MboxClient.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NoldorService::class.java)

    /**
     * Converts a map to comma separated list.
     * e.g. { foo -> [baz, bar], cat -> dog, sun -> moon }
     * will be converted to string: foo!baz,foo!bar,cat!dog,sun!moon
     */
    private fun toQueryString(map: Map<String, Set<String>>): String = map.flatMap { entry -> entry.value.map {
        // Example: {a -> [x, y], b -> [z]} gives "a!x,a!y,b!z". A key with an empty set adds
        // nothing, and an empty map gives "". Order follows the map and set iteration order.
        return@map entry.key to it } }
            .joinToString(separator = ",") { it.first + "!" + it.second }

    /**
     * Serializes the result of the lambda to a JSON request body.
     */
    private fun toJsonBody(init: () -> Any): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(init()))
    }
}
