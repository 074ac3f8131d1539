package com.yahoo.mobile.client.android.monocle.network.retrofit2

import com.yahoo.mobile.client.android.monocle.imagesearch.model.ImageUploadResult
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResultV2
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Image search: the on-device model to use, the photo upload, the region of interest, and the
 * products found for an uploaded photo. Paths are relative to the image-search base URL.
 */
internal interface ImageSearchService {
    @GET("modelInfo")
    fun getModelInfo(@Query("platform") platform: String, @Query("apiLevel") apiLevel: Int): Call<ModelInfo>

    @GET("result")
    fun getSearchResult(
        @Query("requestId") requestId: String,
        @Query("modelVersion") modelVersion: Int,
        @Query("category") detectedCategory: Int,
        @Query("property") property: String,
        @Query("limit") limit: Int
    ): Call<PrismResultV2>

    @POST("roi")
    fun updateImageRoi(@Body roiImageUrl: RequestBody): Call<ImageUploadResult>

    @POST("upload")
    fun uploadImage(@Query("roi") roi: String, @Body image: RequestBody): Call<ImageUploadResult>
}
