package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.Rect
import android.graphics.RectF
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition

/** Handles a completed crop.
 * [ModelCategory] contains label name and category code of the object detected.
 * [Rect] represents the cropping area, which is used together with the preview-to-query matrix.
 */
internal class ImageSearchDetectFragmentOnCropCompleted(
        private val fragment: ImageSearchDetectFragment
) : Function2<ModelCategory, Rect, Unit> {

    override operator fun invoke(modelCategory: ModelCategory, cropRect: Rect) {
        // Without a category code the object can't be image searched, so nothing happens.
        val id = modelCategory.id
        if (id != null) {
            // The state is captured here, so the callback below switches on the state at crop
            // time.
            val state = fragment.currentState

            val rectF = RectF(cropRect)
            // BoxRect takes left, top, width and height, so Rect(10, 20, 110, 70) gives (10, 20,
            // 100, 50).
            val boxRect = BoxRect(rectF.left, rectF.top, rectF.width(), rectF.height())

            val recognition = Recognition(
                    id,
                    modelCategory.title,
                    100f,
                    boxRect)

            val boundingBoxLabel = BoundingBoxLabel(recognition, fragment.viewModel.previewToQueryMatrix, RectF(cropRect))

            // The overlay gets a one-item list holding only this crop's label.
            fragment.overlayView.setInferenceResult(listOf(boundingBoxLabel))

            fragment.viewModel.prepareQueryArgs(boundingBoxLabel, fragment.isDebugMode, { querImageFile, queryBox ->
                when (state) {
                    DetectionState.PictureTakenPredicted -> {
                        fragment.changeViewState(DetectionState.PictureTakenScreenshot)

                    }
                    DetectionState.PickedPicturePredicted -> {
                        fragment.changeViewState(DetectionState.PickedPictureScreenshot)
                    }
                    else -> {
                        // Other states keep their current view state.
                    }
                }

                fragment.showImageSearchResult(querImageFile, boundingBoxLabel, queryBox)
                // This logs the state after any change made above, not the captured one.
                fragment.tracker.logSearchResultOpened(fragment.currentState)
            })

        }
    }
}
