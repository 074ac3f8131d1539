/*
 * Calls the same recommendedItemsByItem path with the same parameters as PrismService, but parses
 * the body into PrismResultV2; pid is URL-encoded into the path.
 */
package com.yahoo.mobile.client.android.monocle.network.retrofit2

import com.yahoo.mobile.client.android.monocle.model.prism.PrismResultV2
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

internal interface PrismServiceV2 {
    @GET("recommendedItemsByItem/{pid}")
    fun getRecommendedItems(
        @Path("pid") pid: String,
        @QueryMap query : Map<String, String>
    ) : Call<PrismResultV2>
}
