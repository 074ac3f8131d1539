/*
 * Handles a tap on a detected label. Taps are ignored unless the fragment is in one of three
 * prediction states or is showing a screenshot. A tap during realtime detection first freezes the
 * live frame. The view model then prepares query arguments, and a DetectedLabelQueryCallback takes
 * the state read at tap time, so the later transition depends on where the tap happened. The tap
 * is also logged.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState

/**
 * Click listener for detected labels; prepares the query args for the clicked
 * [BoundingBoxLabel] based on the current detection state.
 */
class DetectedLabelClickListener(
    val fragment: ImageSearchDetectFragment
) : OnViewHolderClickListener {

    override fun onClicked(event: ViewHolderEvent) {
        // Taps on rows whose bound data is not a BoundingBoxLabel are dropped here with no
        // logging.
        val label = event.holder.getConfiguration().data as? BoundingBoxLabel ?: return
        val state = fragment.currentState
        // For example, a tap in PictureTakenPredicted passes, while a tap in any other state
        // passes only if isInScreenshot() returns true.
        if (state != DetectionState.RealtimeDetection &&
            state != DetectionState.PictureTakenPredicted &&
            state != DetectionState.PickedPicturePredicted &&
            !fragment.isInScreenshot()
        ) {
            return
        }

        if (state == DetectionState.RealtimeDetection) {
            // This flag stays set until DetectedLabelQueryCallback clears it when the query from
            // realtime detection completes.
            fragment.isRealtimeDetectionPrepareQueryArgs = true
            // freeze the current preview frame in the still image view
            fragment.stillImageView.imageMatrix = fragment.previewTextureView.getTransform(null)
            fragment.stillImageView.scaleType = ImageView.ScaleType.MATRIX
            fragment.stillImageView.setImageBitmap(
                fragment.previewTextureView.bitmap.copy(Bitmap.Config.ARGB_8888, false)
            )
            fragment.stillImageView.visibility = View.VISIBLE
            // The preview stops only after the frame has been copied, so the copied bitmap holds
            // the last live image.
            fragment.stopCameraPreviewIfRequired()
        }
        fragment.viewModel.prepareQueryArgs(
            highlightedLabel = label,
            isDebug = fragment.isDebugMode,
            queryCallback = DetectedLabelQueryCallback(this, state, label)
        )
        // Inference results are read when the label is tapped, not when the query finishes.
        fragment.tracker.logDetectLabelClicked(
            label = label,
            state = state,
            results = fragment.viewModel.inferenceResults.value
        )
    }
}
