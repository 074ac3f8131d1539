package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.util.md5
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A worker used to perform the image search process.
 */
internal class ImageSearchLoadJob(
    private val source: ImageSearchDataSource,
    private val conditionData: MNCSimilarProductsConditionData,
    private val listener: IMNCSimilarProductsLoadedListener
) {
    /**
     * Load image search result. The process is as follows:
     *
     * 1. Upload the image, or only update the ROI if the image was uploaded before
     * 2. Get the result from Prism
     * 3. Deliver the result to the listener on the main thread
     */
    suspend fun load() {
        // Each requireNotNull throws IllegalArgumentException on a null condition field, so load
        // fails before any upload or network call.
        val roi = requireNotNull(conditionData.roi)
        val imageFile = requireNotNull(conditionData.imageFile)
        val modelVersion = requireNotNull(conditionData.modelVersion).toInt()
        val categoryId = requireNotNull(conditionData.detectedCategory).toInt()

        // The MD5 of the file content keys source.params, so the same image bytes under another
        // file path still reuse the stored URL.
        val imageMD5 = imageFile.md5()

        var uploadResult = source.params[imageMD5]?.let { url ->
            // The image has been uploaded, just update the ROI
            source.updateRoi(roi, url)
        } ?: run {
            // The image hasn't been uploaded, upload it
            source.uploadImage(imageFile, roi)
        }

        // Checked before the URL is stored, so a result without requestId never enters the cache.
        val requestId = requireNotNull(uploadResult.requestId)
        // Stored only when a URL comes back; a null URL leaves any earlier entry for this hash as
        // it was.
        uploadResult.imageUrl?.let { url ->
            source.params[imageMD5] = url
        }

        val result = source.pollPrismResult(requestId, modelVersion, categoryId, "shopping", 30)

        // Add ROI to the products in the MNCPrismResult
        result.products.forEach { product ->
            product.imageSearchRequestId = requestId
            product.imageSearchRoi = roi
        }

        // The listener runs only on the main thread, and only after every product carries
        // requestId and roi.
        withContext(Dispatchers.Main) {
            listener.onCompleted(MNCSimilarProductsResult(products = result.products))
        }
    }
}
