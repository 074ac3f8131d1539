/*
 * Both methods send the same GET to /api/uther/v1, which the leading slash resolves from the host
 * root. Only the query map that is passed tells a product request from a merchant request.
 */
package com.yahoo.mobile.client.android.monocle.network.retrofit2

import com.yahoo.mobile.client.android.monocle.model.uther.UtherSearchResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal interface UtherService {
    @GET("/api/uther/v1")
    fun getProductList(@QueryMap params : Map<String, String>) : Call<UtherSearchResult>

    @GET("/api/uther/v1")
    fun getMerchantList(@QueryMap params : Map<String, String>) : Call<UtherSearchResult>
}
