/*
 * Declares the Retrofit endpoints under api/noldor/v1 that read and update mailbox messages. Every
 * call sends the caller's cookie as the Cookie header and returns an unexecuted Call of
 * MboxApiResponse, so the caller chooses whether to execute it synchronously or enqueue it. The
 * two GETs filter by a categories query, and the two PUTs send a JSON request body.
 */
package com.yahoo.mobile.client.android.mbox.network

import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service interface of Noldor.
 */
internal interface NoldorService {

    /**
     * offset is nullable because Retrofit leaves a null query parameter out of the URL, which is
     * how the first page is requested.
     */
    @GET(value = "api/noldor/v1/messages")
    fun getMessages(@Header(value = "Cookie") cookie: String,
                    @Query(value = "categories") categories: String,
                    @Query(value = "limit") limit: Int,
                    @Query(value = "offset") offset: String?): Call<MboxApiResponse>

    @GET(value = "api/noldor/v1/unseenMessagesCount")
    fun getUnseenMessagesCount(@Header(value = "Cookie") cookie: String,
                               @Query(value = "categories") categories: String): Call<MboxApiResponse>

    /**
     * The fixed Content-type header declares the body as JSON, so the RequestBody passed in must
     * already hold JSON.
     */
    @Headers(value = ["Content-type: application/json"])
    @PUT(value = "api/noldor/v1/seenTimestamp")
    fun updateSeenTimestamp(@Header(value = "Cookie") cookie: String,
                            @Query(value = "categories") categories: String,
                            @Body requestBody: RequestBody): Call<MboxApiResponse>

    /**
     * Retrofit substitutes id into the {id} path segment and URL-encodes it by default.
     */
    @Headers(value = ["Content-type: application/json"])
    @PUT(value = "api/noldor/v1/messages/{id}")
    fun updateMessageStatus(@Header(value = "Cookie") cookie: String,
                            @Path(value = "id") id: String,
                            @Body requestBody: RequestBody): Call<MboxApiResponse>
}
