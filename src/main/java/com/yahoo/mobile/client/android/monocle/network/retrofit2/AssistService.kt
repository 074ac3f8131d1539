/*
 * Retrofit GET to api/egs/v1/assist, relative to the base URL; each map entry becomes a query
 * parameter.
 */
package com.yahoo.mobile.client.android.monocle.network.retrofit2

import com.yahoo.mobile.client.android.monocle.model.assist.AssistResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal interface AssistService {
    @GET("api/egs/v1/assist")
    fun getSuggestionList(@QueryMap query : Map<String, String>) : Call<AssistResponse>
}
