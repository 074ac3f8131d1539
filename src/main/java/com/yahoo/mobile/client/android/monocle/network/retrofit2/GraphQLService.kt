/*
 * Retrofit GET of smart collection themes from a path relative to the base URL, with no
 * parameters.
 */
package com.yahoo.mobile.client.android.monocle.network.retrofit2

import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeResult
import retrofit2.Call
import retrofit2.http.GET

internal interface GraphQLService {
    @GET("web/search/v1/smartCollectionThemes")
    fun getSmartCollectionThemes(): Call<MNCSmartCollectionThemeResult>
}
