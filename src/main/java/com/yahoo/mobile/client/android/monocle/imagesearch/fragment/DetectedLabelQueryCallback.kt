/*
 * Runs once query arguments for a tapped label are ready. It moves the fragment from the predicted
 * state where the tap happened to the matching screenshot state. It then opens the search result
 * for the image file and query box.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.RectF
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import java.io.File

class DetectedLabelQueryCallback(
    private val listener: DetectedLabelClickListener,
    private val state: DetectionState,
    private val label: BoundingBoxLabel
) : Function2<File, RectF, Unit> {

    override fun invoke(imageFile: File, queryBox: RectF) {
        val fragment = listener.fragment
        // Any other state, such as a tap made while already in a screenshot, keeps the current
        // view state.
        when (state) {
            DetectionState.RealtimeDetection -> {
                fragment.changeViewState(DetectionState.RealtimeDetectionScreenshot)
                // This clears the flag that DetectedLabelClickListener set, after the state has
                // changed.
                fragment.isRealtimeDetectionPrepareQueryArgs = false
            }
            DetectionState.PictureTakenPredicted -> {
                fragment.changeViewState(DetectionState.PictureTakenScreenshot)
            }
            DetectionState.PickedPicturePredicted -> {
                fragment.changeViewState(DetectionState.PickedPictureScreenshot)
            }
            else -> {
            }
        }
        fragment.showImageSearchResult(
            imageFile = imageFile,
            label = label,
            queryBox = queryBox
        )
        // The state logged is the one captured at tap time, not the new screenshot state.
        fragment.tracker.logSearchResultOpened(state)
    }
}
