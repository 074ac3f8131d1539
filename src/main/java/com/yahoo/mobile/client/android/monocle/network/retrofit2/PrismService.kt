/*
 * Retrofit GET of items recommended for one item: pid fills the path segment, URL-encoded, and
 * each map entry becomes a query parameter.
 */
package com.yahoo.mobile.client.android.monocle.network.retrofit2

import com.yahoo.mobile.client.android.monocle.model.prism.PrismResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

internal interface PrismService {
    @GET("recommendedItemsByItem/{pid}")
    fun getRecommendedItemsByItem(
            @Path("pid") pid: String,
            @QueryMap query : Map<String, String>
    ) : Call<PrismResult>
}
