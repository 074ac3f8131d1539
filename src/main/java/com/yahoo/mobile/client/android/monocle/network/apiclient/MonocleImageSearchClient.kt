package com.yahoo.mobile.client.android.monocle.network.apiclient

import android.os.Build
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ImageUploadResult
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResultV2
import com.yahoo.mobile.client.android.monocle.network.IMNCApiCallback
import com.yahoo.mobile.client.android.monocle.network.converter.PrismResultConverter
import com.yahoo.mobile.client.android.monocle.network.execute
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.network.retrofit2.ImageSearchService
import java.io.File
import java.util.UUID
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Each call returns the UUID from execute and passes failures to the caller unchanged, with the
 * status code and message as received.
 */
internal class MonocleImageSearchClient(
        private val imageSearchService: ImageSearchService
) {
    /**
     * Get model info from Monocle Image Search API
     *
     * @param callback The listener to monitor the status of the Image Search result
     */
    fun getModelInfo(callback: ResponseListener<ModelInfo>): UUID {
        // Sends the platform name and the device API level as query values, e.g. "android" and 29
        // on Android 10.
        return imageSearchService.getModelInfo("android", Build.VERSION.SDK_INT)
                .execute(object : IMNCApiCallback<ModelInfo> {
                    override fun onFailure(statusCode: Int, errorMsg: String) = callback.onFailure(statusCode, errorMsg)

                    override fun onSuccess(response: ModelInfo) {
                        callback.onSuccess(response)
                    }
                })
    }

    /**
     * Get related products from Monocle Image Search API
     *
     * @param requestId The request id to get specific search result
     * @param callback The listener to monitor the status of the Image Search result
     */
    fun getSearchResult(
            requestId: String,
            modelVersion: Int,
            detectedCategory: Int,
            property: String,
            limit: Int,
            callback: ResponseListener<MNCPrismResult>
    ): UUID {
        return imageSearchService.getSearchResult(requestId, modelVersion, detectedCategory, property, limit)
                .execute(object : IMNCApiCallback<PrismResultV2> {
                    override fun onFailure(statusCode: Int, errorMsg: String) = callback.onFailure(statusCode, errorMsg)

                    override fun onSuccess(response: PrismResultV2) {
                        // Converts the V2 response so callers get the same MNCPrismResult type as
                        // the Prism clients. A new converter is made for each response.
                        callback.onSuccess(PrismResultConverter().toPrismResult(response))
                    }
                })
    }

    /**
     * Update the ROI of image from Monocle Image Search API
     *
     * @param roi The ROI of the image
     * @param imageUrl The url of the image
     * @param callback The listener to monitor the status of the Image Search result
     */
    fun updateRoi(
            roi: String,
            imageUrl: String,
            callback: ResponseListener<ImageUploadResult>
    ): UUID {
        // MediaType.parse gives null for a malformed type string. This literal is well formed, so
        // the body gets a JSON content type.
        val jsonMediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonObject = JSONObject()
        jsonObject.put("roi", roi)
        jsonObject.put("url", imageUrl)

        val roiImageUrl = RequestBody.create(jsonMediaType, jsonObject.toString().replace("\\/", "/"))
        return imageSearchService.updateImageRoi(roiImageUrl)
                .execute(object : IMNCApiCallback<ImageUploadResult> {
                    override fun onFailure(statusCode: Int, errorMsg: String) = callback.onFailure(statusCode, errorMsg)

                    override fun onSuccess(response: ImageUploadResult) {
                        callback.onSuccess(response)
                    }
                })
    }

    /**
     * Upload image to get an ROI from Monocle Image Search API
     *
     * @param roi The ROI sent with the upload
     * @param image The image file to be uploaded
     * @param callback The listener to monitor the status of the Image Search result
     */
    fun uploadImage(
            roi: String,
            image: File,
            callback: ResponseListener<ImageUploadResult>
    ): UUID {
        // The body reads from the file itself, and the content type is always image/jpeg whatever
        // the file holds.
        val imageFileRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), image)
        return imageSearchService.uploadImage(roi, imageFileRequestBody)
                .execute(object : IMNCApiCallback<ImageUploadResult> {
                    override fun onFailure(statusCode: Int, errorMsg: String) = callback.onFailure(statusCode, errorMsg)

                    override fun onSuccess(response: ImageUploadResult) {
                        callback.onSuccess(response)
                    }
                })
    }
}
