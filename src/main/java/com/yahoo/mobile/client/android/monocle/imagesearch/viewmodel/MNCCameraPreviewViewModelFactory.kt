/*
 * Builds the detection view model for the camera preview: create returns an
 * ImageSearchDetectViewModel wrapping a Yolo3Recognizer and throws for any other requested class.
 * The recognizer is assembled from model info stored in preferences. Category titles become the
 * model's labels, and category ids with their confidence thresholds feed the classifier and its
 * IoU table.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3IouTable
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3ModelConfig
import com.yahoo.mobile.client.android.monocle.imagesearch.operation.Yolo3Classifier
import com.yahoo.mobile.client.android.monocle.imagesearch.operation.Yolo3Recognizer
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.ImageSearchDebugUtils
import com.yahoo.mobile.client.android.monocle.util.FileUtils
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils

/**
 * ViewModel factory for MNCCameraPreview
 */
internal class MNCCameraPreviewViewModelFactory : ViewModelProvider.Factory {

    /**
     * When true, buildRecognizer takes its recognizer from ImageSearchDebugUtils and reads no
     * stored model info.
     */
    private var debugMode: Boolean = false

    private fun buildRecognizer(): Yolo3Recognizer {
        if (debugMode) return ImageSearchDebugUtils.createRecognizer()

        // Missing model info, null categories or an empty category list each throw
        // IllegalStateException, so create fails instead of building a recognizer without labels.
        val modelInfo = PreferenceUtils.imageSearchModelInfo
            ?: error("imageSearchModelInfo is null")
        val categories = modelInfo.categories
            ?: error("categories is null")
        if (categories.isEmpty()) error("categories is empty")

        // Yolo3 model config
        val modelPath = FileUtils.getInternalFile("imagesearch.model").absolutePath
        // Labels keep category order, so label i is the title of categories[i].
        val labels: List<String> = categories.map { imageSearchCategory: ModelCategory ->
            imageSearchCategory.title }
        val modelConfig = Yolo3ModelConfig(
            modelPath,
            labels,
            "input_1",
            "k2tfout_0", "k2tfout_1", "k2tfout_2"
        )
        // Yolo3 Classifier
        val numCat: Int = categories.size
        // Categories lacking an id or threshold are dropped, and toMap keeps the last threshold
        // for a repeated id: (1, 0.5), (null, 0.7), (1, 0.6) gives {1=0.6}, while numCat is still
        // 3.
        val threshold: Map<Int, Float> = categories.mapNotNull { imageSearchCategory: ModelCategory ->
            val id: Int = imageSearchCategory.id ?: return@mapNotNull null
            val confidenceThreshold: Float = imageSearchCategory.confidenceThreshold ?: return@mapNotNull null
            id to confidenceThreshold
        }.toMap()
        val yolo3IouTable: Yolo3IouTable =
            Yolo3IouTable.Builder().setIouThreshold(0.2f).setCategories(categories).build()
        val classifier = Yolo3Classifier(numCat, 3, threshold, iouTable = yolo3IouTable)

        return Yolo3Recognizer(modelConfig, classifier)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a supertype of ImageSearchDetectViewModel, which the
        // unchecked cast to T relies on.
        return if (modelClass.isAssignableFrom(
                ImageSearchDetectViewModel::class.java)) {
            ImageSearchDetectViewModel(buildRecognizer()) as T
        } else error("ViewModel not found")
    }
}
