/*
 * Runs the camera-based image search screen. A DetectionCamera streams preview frames and still
 * captures into the activity-scoped ImageSearchDetectViewModel for prediction, and the resulting
 * labels return through LiveData to be drawn on the overlay. The view model's DetectionState
 * decides which controls are visible, and camera state changes, button taps and prediction
 * callbacks all move it forward. Tapping a label, finishing a crop or picking an album photo
 * produces a query image, which opens a similar-products sheet. Setup is spread across lifecycle
 * calls: onCreate wires the camera callbacks, onViewCreated builds the help cue, onActivityCreated
 * attaches listeners and observers, onResume opens the camera (or waits for the surface) and
 * onPause closes it.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.PermissionChecker
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.integer
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.withAlpha
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.view
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.MNCSimilarProductsFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.MNCImageSearch
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.MissingCameraPermissionException
import com.yahoo.mobile.client.android.monocle.imagesearch.model.AlbumPhoto
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.tracker.DetectionTracker
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.DetectionCamera
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.MNCCameraState
import com.yahoo.mobile.client.android.monocle.imagesearch.view.BoundingBoxOverlayView
import com.yahoo.mobile.client.android.monocle.imagesearch.view.FocusFrameView
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.ImageSearchDetectViewModel
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.ImageSearchPhotoPickerViewModel
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.MNCCameraPreviewViewModelFactory
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.network.ImageSearchDataSource
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.SimilarProductsImageSearchTracker
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.util.setButtonStyle
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView

import java.io.File

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ImageSearchDetectFragment : Fragment() {
    companion object {
        /**
         * Request code used by both openCamera and the rationale button;
         * onRequestPermissionsResult reacts to this code only.
         */
        private const val PERMISSION_REQUEST_CAMERA_RESULT = 0x01
    }

    private val previewTextureView by view<TextureView>(R.id.ymnc_imagesearch_camera_preview_texture)
    private val overlayView by view<BoundingBoxOverlayView>(R.id.ymnc_imagesearch_camera_overlay)
    private val captureButton by view<View>(R.id.ymnc_imagesearch_camera_capture)
    private val helpButton by view<View>(R.id.ymnc_imagesearch_camera_help)
    private val albumButton by view<View>(R.id.ymnc_imagesearch_open_album)
    private val albumButtonImage by view<MNCUriImageView>(R.id.ymnc_imagesearch_open_album_image)
    private val processingIndicator by view<View>(R.id.ymnc_imagesearch_processing_indicator)
    private val detectingIndicator by view<TextView>(R.id.ymnc_imagesearch_realtime_detection_indicator)
    private val cameraControlsGroup by view<Group>(R.id.ymnc_imagesearch_camera_controls)
    private val stillImageView by view<ImageView>(R.id.ymnc_imagesearch_still_image)
    private val redetectButton by view<Button>(R.id.ymnc_imagesearch_redetect)
    private val backButton by view<ImageButton>(R.id.ymnc_imagesearch_back)
    private val cropButton by view<AppCompatButton>(R.id.ymnc_imagesearch_manual_crop)
    private val focusImageView by view<FocusFrameView>(R.id.ymnc_imagesearch_default_focus)
    private val permissionRationaleViewStub by view<ViewStub>(R.id.ymnc_imagesearch_camera_permission_reminder_viewstub)

    /**
     * Its callbacks are assigned in onCreate. It is opened from onResume, surface availability or
     * a granted permission, and closed in onPause.
     */
    private val camera = DetectionCamera()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * camera and view-model callbacks post view changes through it.
     */
    private val handler: Handler = Handler()

    /**
     * Built in onViewCreated. The popover observer that uses it is registered afterwards in
     * onActivityCreated, so it is initialised before first use.
     */
    private lateinit var popoverTipFeatureCue: FeatureCue

    /**
     * Set by the redetect button and read, then cleared, by the Preview branch of the camera state
     * observer.
     */
    private var startPreviewFromRedetectButton: Boolean = false

    /**
     * Keeps the focus tip to one scheduling per fragment instance, even though RealtimeDetection
     * can be entered many times.
     */
    private var isFocusTipDisplayed = false
    /**
     * When true, preview frames are ignored unless enableRealtimeDetectionInDebugMode has been
     * armed, and the flag is also passed to the view model with each frame.
     */
    private var isDebugMode = false
    /**
     * True while a tapped label's query image is being prepared. During that time, live results
     * cannot replace the overlay the user tapped.
     */
    private var isRealtimeDetectionPrepareQueryArgs = false

    private val property: MNCAppProperty = MonocleEnvironment.config.appProperty
    private val theme: MNCTheme by lazy { MNCThemeBuilder().build(requireContext(), property) }

    /**
     * Every event from this screen's tracker carries the ImageSearchDetect space id.
     */
    private val trackingParams = MNCTrackingParams.Builder.buildTrackingParams { setSpaceId(MNCSpaceId.ImageSearchDetect) }

    private val conditionData = MNCSearchConditionData()
    /**
     * The tracker shares conditionData with this fragment and also holds the live-detection timing
     * fields reset in the Preview handler.
     */
    internal val tracker = DetectionTracker(trackingParams, conditionData)

    /**
     * Scoped to the activity, so viewState and inferenceResults outlive a recreated fragment view.
     * It is lazy because requireActivity fails before attachment.
     */
    internal val viewModel by lazy {
        ViewModelProviders.of(requireActivity(), MNCCameraPreviewViewModelFactory())[ImageSearchDetectViewModel::class.java]
    }

    private val modelVersion: Int by lazy { MNCImageSearch.modelVersion }
    /**
     * Scoped to this fragment, unlike viewModel. Its photos feed only the album button thumbnail.
     */
    private val albumPhotoViewModel: ImageSearchPhotoPickerViewModel by lazy {
        ViewModelProviders.of(this)[ImageSearchPhotoPickerViewModel::class.java]
    }

    private val imagesearchDataSource = ImageSearchDataSource()

    /**
     * Handed to the crop editor. The view model turns the chosen category and rectangle into a
     * query file, label and box, and then the result sheet opens.
     */
    private val onCropCompleted: (ModelCategory, Rect) -> Unit = { category: ModelCategory, rect: Rect ->
        viewModel.prepareCroppedQuery(category, rect) { imageFile, label, queryBox ->
            showImageSearchResult(imageFile, label, queryBox)
        }
    }

    private val onDetectedLabelClicked = object : BoundingBoxOverlayView.OnLabelClickListener {
        // The flag is raised before the preview stops because changeViewState posts
        // asynchronously. Until the Paused state lands, the state still reads RealtimeDetection,
        // and without the flag, late frames would overwrite the overlay.
        override fun onLabelClicked(label: BoundingBoxLabel, queryBox: RectF) {
            isRealtimeDetectionPrepareQueryArgs = true
            stopCameraPreviewIfRequired()
            viewModel.prepareQueryImage(label) { imageFile ->
                isRealtimeDetectionPrepareQueryArgs = false
                showImageSearchResult(imageFile, label, queryBox)
            }
        }
    }

    private val onSearchResultProductClicked = object : MNCSimilarProductsFragment.IMNCSearchPerformListener {
        override fun showProductItemPage(product: MNCProduct) {
            // Product taps are forwarded to the host's delegate; if no delegate is configured,
            // nothing happens.
            MonocleEnvironment.config.imageSearchDelegate?.showProductItemPage(this@ImageSearchDetectFragment, product)
        }

        // The condition data is ignored; the image search screen is simply reopened.
        override fun showImageSearchPage(conditionData: MNCSimilarProductsConditionData) {
            MNCImageSearch.open(requireContext())
        }
    }

    /**
     * Each branch sets the same group of views, so a state's look doesn't depend on the previous
     * state. The exceptions are the predicted branches, which leave the crop button alone when
     * they open the editor, and the else branch.
     */
    private val onViewStateChanged = object : Observer<DetectionState> {
        override fun onChanged(state: DetectionState?) {
            when(state) {
                DetectionState.WaitingPermission -> {
                    // The detecting indicator shows only in RealtimeDetection, so here it is
                    // hidden.
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.GONE
                    processingIndicator.visibility = View.GONE
                    redetectButton.visibility = View.GONE
                    stillImageView.visibility = View.GONE
                    cropButton.visibility = View.GONE
                    // The capture button stays disabled until the camera session is configured.
                    captureButton.isEnabled = false
                }

                DetectionState.RealtimeDetection -> {
                    // The focus tip is scheduled on the first entry into live detection only;
                    // later entries reuse the flag.
                    if (!isFocusTipDisplayed) {
                        viewModel.scheduleFocusTip()
                        isFocusTipDisplayed = true
                    }
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.VISIBLE
                    processingIndicator.visibility = View.GONE
                    redetectButton.visibility = View.GONE
                    stillImageView.visibility = View.GONE
                    cropButton.visibility = View.GONE
                    captureButton.isEnabled = true
                }

                DetectionState.RealtimeDetectionScreenshot -> {
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.GONE
                    processingIndicator.visibility = View.GONE
                    redetectButton.visibility = View.VISIBLE
                    stillImageView.visibility = View.GONE
                    cropButton.visibility = View.VISIBLE
                    captureButton.isEnabled = true
                }

                DetectionState.PrepareTakingPicture -> {
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.GONE
                    processingIndicator.visibility = View.VISIBLE
                    redetectButton.visibility = View.GONE
                    stillImageView.visibility = View.GONE
                    cropButton.visibility = View.GONE
                    captureButton.isEnabled = false
                }

                DetectionState.PickedPictureReadyForPreview,
                DetectionState.PictureTakenReadyForPreview -> {
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.GONE
                    // The processing indicator stays over the still image until the matching
                    // Predicted state arrives from the prediction callback.
                    processingIndicator.visibility = View.VISIBLE
                    redetectButton.visibility = View.GONE
                    stillImageView.visibility = View.VISIBLE
                    cropButton.visibility = View.GONE
                    captureButton.isEnabled = true
                }

                DetectionState.PickedPicturePredicted,
                DetectionState.PictureTakenPredicted -> {
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.GONE
                    processingIndicator.visibility = View.GONE
                    redetectButton.visibility = View.VISIBLE
                    stillImageView.visibility = View.VISIBLE
                    captureButton.isEnabled = true

                    // If there are no detections, the crop editor opens on its own with its
                    // no-detection notice; otherwise the user gets a crop button to open it
                    // manually.
                    val showNoDetectionTip = emptyInferenceResult
                    if (showNoDetectionTip) {
                        openCropEditor(true)
                    } else {
                        cropButton.visibility = View.VISIBLE
                    }
                }

                DetectionState.PictureTakenScreenshot,
                DetectionState.PickedPictureScreenshot -> {
                    updateDetectingIndicatorVisible()
                    cameraControlsGroup.visibility = View.GONE
                    processingIndicator.visibility = View.GONE
                    redetectButton.visibility = View.VISIBLE
                    stillImageView.visibility = View.VISIBLE
                    cropButton.visibility = View.VISIBLE
                    captureButton.isEnabled = true
                }

                else -> {
                }
            }
        }

    }

    /**
     * postValue can be called from background camera callbacks, but it applies later on the main
     * thread. A getCurrentState call right after this one still returns the old state.
     */
    private fun changeViewState(state: DetectionState) {
        viewModel.viewState.postValue(state)
    }

    /**
     * Assigning value directly requires the main thread and notifies onInferenceResultReady with
     * null at once. The overlay is also cleared directly, because that observer may not apply
     * results in the current state.
     */
    private fun clearPredictionResults() {
        viewModel.inferenceResults.value = null
        overlayView.setInferenceResult(null)
        updateDetectingIndicatorVisible()
    }

    internal fun getCurrentState(): DetectionState {
        // Before any state is set, the first declared DetectionState constant is returned.
        return viewModel.viewState.value ?: DetectionState.values()[0]
    }

    private val onFocusTipVisibleChanged = object : Observer<Boolean> {
        // Showing the tip only makes it visible. Hiding it fades its alpha to 0 over the
        // platform's medium animation time and leaves its visibility unchanged.
        override fun onChanged(visible: Boolean?) {
            if (visible == true) {
                focusImageView.visibility = View.VISIBLE
            } else {
                focusImageView.animate()
                    .alpha(0f)
                    .setDuration(integer(android.R.integer.config_mediumAnimTime).toLong())
                    .start()
            }
        }
    }

    private val onPopoverTipVisibleChanged = object : Observer<Boolean> {
        override fun onChanged(visible: Boolean?) {
            // Driven by the view model's popoverTipVisible; the cue is anchored to the help
            // button.
            if (visible == true) {
                popoverTipFeatureCue.show()
            } else {
                popoverTipFeatureCue.dismiss()
            }
        }
    }

    /**
     * Installed only when onResume finds the texture unavailable, so the camera opens once the
     * surface exists.
     */
    private val onCameraPreviewCallback = object: TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera()
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            // A new view size changes the preview-to-view mapping, so the transform is recomputed.
            setupPreviewTransformation()
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }
    }

    /**
     * One-shot arm for debug mode. The next preview frame consumes it and is the only one
     * predicted.
     */
    private var enableRealtimeDetectionInDebugMode = false

    private val onPreviewImageAvailable = object: ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            // In debug mode only a single frame is predicted each time detection is enabled
            if (isDebugMode) {
                if (enableRealtimeDetectionInDebugMode) {
                    enableRealtimeDetectionInDebugMode = false
                } else {
                    return
                }
            }
            // Outside debug mode, every preview frame is handed to the view model for live
            // prediction.
            viewModel.predictFromPreviewFrame(reader, isDebugMode)
        }

    }

    private val onStillCaptureImageAvailable = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            // The first callback shows the captured bitmap with its transform and marks it ready
            // for preview. The second marks prediction finished, which leads to either the crop
            // editor or the crop button.
            viewModel.predictFromPictureTaken(reader, onPreviewReadyInBackground = { bitmap, matrix ->
                showStillPicture(bitmap, matrix)
                changeViewState(DetectionState.PictureTakenReadyForPreview)
            }, onPredictCompleted = { changeViewState(DetectionState.PictureTakenPredicted) })
        }
    }

    // MATRIX scale type makes the view draw the bitmap with the view model's transform instead of
    // fitting it itself. It is set first: under another scale type the view overwrites the matrix.
    private fun showStillPicture(bitmap: Bitmap, matrix: Matrix) {
        // Posted through the handler because the view model's preview callback is named as running
        // in the background, and views must be changed on the handler's thread.
        handler.post {
            stillImageView.scaleType = ImageView.ScaleType.MATRIX
            stillImageView.imageMatrix = matrix
            stillImageView.setImageBitmap(bitmap)
        }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val activity = requireActivity()
        try {
            val hasCameraPermission = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
            if (!hasCameraPermission) {
                throw MissingCameraPermissionException("Missing camera permission")
            }
            // Success continues asynchronously: onCameraOpened builds the capture session on the
            // preview texture, and the session callback later enables capture.
            camera.openCamera(requireActivity())

        } catch (error: Throwable) {
            error.printStackTrace()
            if (error is MissingCameraPermissionException) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA_RESULT)
                // Recording that a request was made lets the rationale button tell "never asked"
                // apart from "denied permanently".
                PreferenceUtils.everRequestCameraPermission = true
            }
        }
    }

    private val onInferenceResultReady = object : Observer<List<BoundingBoxLabel>> {
        // Results are drawn in three cases: live detection with no label query pending, or either
        // ready-for-preview state. The indicator text is refreshed along with them.
        override fun onChanged(list: List<BoundingBoxLabel>?) {
            val state = getCurrentState()

            if ((state == DetectionState.RealtimeDetection && !isRealtimeDetectionPrepareQueryArgs)
                || state == DetectionState.PickedPictureReadyForPreview
                || state == DetectionState.PictureTakenReadyForPreview) {
                overlayView.setInferenceResult(list)
                updateDetectingIndicatorVisible()
            }
            // Only a non-empty result during live detection counts as the first tag shown. The
            // tracker's flag is reset each time live detection starts.
            if (state == DetectionState.RealtimeDetection && !list.isNullOrEmpty()) {
                tracker.logFirstTagDisplayTime()
            }
        }

    }

    private val onRedetectButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Must be set before the preview restarts, or the Preview handler would treat
            // this restart as unwanted and stop it again.
            startPreviewFromRedetectButton = true
            // Old boxes are removed before the preview restarts, so stale labels never sit over
            // the new live frames.
            clearPredictionResults()
            startCameraPreviewIfRequired()
        }
    }

    private val onBackButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Leaving this screen finishes the whole hosting activity.
            requireActivity().finish()
        }
    }

    private val onCropButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            openCropEditor(false)
        }
    }

    private val onTipsButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            openCaptureTips()
        }
    }

    private val onAlbumButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            openPhotoPicker()
        }
    }

    /**
     * The URI gives an immediate picture. The state is set synchronously, not posted, so the
     * inference observer already treats incoming results as preview results. showStillPicture then
     * replaces the picture with the view model's bitmap and matrix.
     */
    private val onPhotoPicked: (File) -> Unit = { file: File ->
        stillImageView.setImageURI(Uri.fromFile(file))
        viewModel.viewState.value = DetectionState.PickedPictureReadyForPreview
        viewModel.predictFromPhotoPicker(file, onPreviewReadyInBackground = ::showStillPicture,
            onPredictCompleted = { changeViewState(DetectionState.PickedPicturePredicted) })
    }

    private fun openCaptureTips() {
        // The preview is paused and results cleared while the tips cover the screen. On dismissal,
        // the preview restarts only if the state allows it.
        stopCameraPreviewIfRequired()
        clearPredictionResults()
        val fragment = ImageSearchCaptureTipsFragment().apply {
            onDismissed = {
                startCameraPreviewIfRequired()
            }
        }
        fragment.show(childFragmentManager, null)
    }

    private fun openCropEditor(showNoDetectInfo: Boolean) {
        stopCameraPreviewIfRequired()
        clearPredictionResults()
        ImageSearchCropPhotoFragment().let { fragment ->
            fragment.cropImageMatrix.set(stillImageView.imageMatrix)
            // If the still view does not hold a BitmapDrawable, the editor receives a null bitmap.
            fragment.cropBitmap = (stillImageView.drawable as? BitmapDrawable)?.bitmap
            fragment.setShowNoDetectInfo(showNoDetectInfo)
            fragment.onCropCompleted = onCropCompleted
            // Cancelling acts exactly like tapping redetect: results are cleared and the preview
            // restarts through the Preview handler.
            fragment.onCropCancel = {
                redetectButton.performClick()
            }
            fragment.show(childFragmentManager, null)
        }
    }

    private fun openPhotoPicker() {
        stopCameraPreviewIfRequired()
        clearPredictionResults()
        ImageSearchPhotoPickerFragment().let { fragment ->
            fragment.onAlbumPhotoSelected = onPhotoPicked
            // Granting album access in the picker refreshes the album button's thumbnail.
            fragment.onAlbumPermissionChanged = {
                loadPhotoThumbnail()
            }
            fragment.onDismissed = { startCameraPreviewIfRequired() }
            fragment.show(childFragmentManager, null)
        }
    }

    private val onCaptureButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The button is disabled at once so repeated taps can't start a second capture; the
            // state observer enables it again.
            captureButton.isEnabled = false
            clearPredictionResults()
            camera.takePicture()
        }
    }

    private val onAlbumPhotoLoaded = object : Observer<List<AlbumPhoto>> {
        override fun onChanged(photos: List<AlbumPhoto>?) {
            // With no photos, or without access, the default gallery icon is shown; otherwise the
            // first photo is shown, center-cropped.
            if (photos.isNullOrEmpty()) {
                albumButtonImage.setImageDrawable(drawable(R.drawable.ymnc_icon_imagesearch_gallery))
            } else {
                albumButtonImage.setScaleType(MNCScaleType.CenterCrop)
                albumButtonImage.loadImage(photos[0].localFilePath)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All callbacks are assigned here, before onResume or the surface listener can open the
        // camera.
        camera.let {
            it.onCameraProfileChanged = { setupPreviewTransformation() }
            it.onCameraOpened = { camera.createCaptureSession(previewTextureView) }
            // Any camera error ends the hosting activity.
            it.onCameraError = { requireActivity().finish() }
            it.onCameraSessionConfigured = {
                handler.post(object : Runnable {
                    override fun run() {
                        // Posted through the handler so the button is changed on the handler's
                        // thread instead of the camera callback's thread.
                        captureButton.isEnabled = true
                    }
                })
            }
            it.onPreviewImageAvailable = onPreviewImageAvailable
            it.onStillCaptureImageAvailable = onStillCaptureImageAvailable
        }

        // The observer uses the fragment, not its view, as lifecycle owner, so it is registered
        // once per fragment instance.
        camera.state.observe(this, object : Observer<MNCCameraState?> {
            override fun onChanged(state: MNCCameraState?) {
                when (state) {
                    null -> {

                    }

                    MNCCameraState.Preview -> {
                        // A preview that starts while a screenshot is shown (for example, after
                        // onResume reopens the camera) is stopped again, and the screenshot stays.
                        // Only a redetect tap gets through.
                        if (isInScreenshot() && !startPreviewFromRedetectButton) {
                            camera.stopCameraPreview()
                            if (getCurrentState() == DetectionState.RealtimeDetection) {
                                // The paused state is posted only if live detection was the
                                // current state, so screenshot states keep their controls.
                                changeViewState(DetectionState.RealtimeDetectionPaused)
                            }
                        } else {
                            startPreviewFromRedetectButton = false
                            changeViewState(DetectionState.RealtimeDetection)
                            tracker.startRealtimeDetectionAt = System.currentTimeMillis()
                            // Resetting these lets logFirstTagDisplayTime measure from the start
                            // of this live session.
                            tracker.isFirstTagDisplayTimeTracked = false
                        }
                    }

                    MNCCameraState.PrepareTakingPicture -> {
                        changeViewState(DetectionState.PrepareTakingPicture)
                    }

                    else -> {
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ymnc_fragment_imagesearch_camera_preview, container, false)
    }

    private fun setupPreviewTransformation() {
       // Does nothing until the camera reports a profile. The view model combines preview size,
       // sensor orientation, view size and display rotation into the matrix applied to the
       // texture.
       camera.cameraProfile?.let { profile ->
           viewModel.setPreviewSize(
               profile.previewSize.width,
               profile.previewSize.height,
               profile.sensorOrientation,
               previewTextureView.width,
               previewTextureView.height,
               requireActivity().windowManager.defaultDisplay.rotation
           )

           previewTextureView.setTransform(viewModel.textureToPreviewMatrix)
       }
    }

    /**
     * Null until the ViewStub is inflated. A stub inflates only once, so the inflated view is
     * cached and reused.
     */
    private var permissionRationaleContainer: View? = null

    private fun showCameraPermissionRationale() {
        val view = permissionRationaleContainer ?: permissionRationaleViewStub.inflate().also { permissionRationaleContainer = it }

        view.findViewById<Button>(R.id.ymnc_imagesearch_camera_permission_allow).let { button ->
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(theme.linkColor))
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after a permanent denial. The stored flag separates the two: after a
                    // denial, only the app settings screen can grant access, so it opens there.
                    if (PreferenceUtils.everRequestCameraPermission && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        startActivity(Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", requireContext().packageName, null)
                        ))
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA_RESULT)
                        PreferenceUtils.everRequestCameraPermission = true
                    }
                }
            })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            PERMISSION_REQUEST_CAMERA_RESULT -> {
              // The permission is checked again instead of reading grantResults, so the result
              // depends on the current grant.
              if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) !=
                  PackageManager.PERMISSION_GRANTED) {
                  showCameraPermissionRationale()
              } else {
                  permissionRationaleContainer?.visibility = View.GONE
                  openCamera()
              }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (getCurrentState() == DetectionState.WaitingPermission) {
            // Handles a return from the settings screen: if access was granted there, the
            // rationale is hidden and the camera opens.
            if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                permissionRationaleContainer?.visibility = View.GONE
                openCamera()
            }
        }
        if (previewTextureView.isAvailable) {
            // With the surface ready, the camera opens unless the permission rationale is
            // currently shown.
            if (permissionRationaleContainer == null || permissionRationaleContainer!!.visibility != View.VISIBLE) {
                openCamera()
            }
        } else {
            // Without a surface yet, opening waits for onSurfaceTextureAvailable.
            previewTextureView.surfaceTextureListener = onCameraPreviewCallback
        }
    }

    override fun onPause() {
        // The camera is released before the fragment pauses. onResume reopens it.
        camera.closeCamera()
        super.onPause()
    }

    internal fun isInScreenshot(): Boolean {
        // Screenshot states are the ones where the preview must stay stopped unless redetect
        // restarts it.
        return when(getCurrentState()) {
            DetectionState.PickedPictureScreenshot,
            DetectionState.PictureTakenScreenshot,
            DetectionState.RealtimeDetectionScreenshot ->  true
            else -> false
        }
    }

    private fun startCameraPreviewIfRequired() {
        val state = getCurrentState()
        // Restarts only from paused, predicted or screenshot states; during live detection or
        // capture preparation nothing is done.
        if (state == DetectionState.RealtimeDetectionPaused ||
            state == DetectionState.PickedPicturePredicted ||
            state == DetectionState.PictureTakenPredicted ||
            isInScreenshot()) {
            camera.startCameraPreview()
        }
    }

    internal fun stopCameraPreviewIfRequired() {
        val state = getCurrentState()
        // Only live detection is stopped and marked paused; any other state already has no running
        // live preview to stop.
        if (state == DetectionState.RealtimeDetection) {
            camera.stopCameraPreview()
            changeViewState(DetectionState.RealtimeDetectionPaused)
        }
    }

    private val emptyInferenceResult: Boolean
        get() = viewModel.inferenceResults.value.isNullOrEmpty()

    internal fun showImageSearchResult(imageFile: File, label: BoundingBoxLabel, queryBox: RectF) {
        // Coordinates are truncated toward zero, so RectF(10.7, 20.2, 300.9, 400.0) becomes
        // "10,20,300,400".
        val box =  "${queryBox.left.toInt()},${queryBox.top.toInt()},${queryBox.right.toInt()},${queryBox.bottom.toInt()}"
        // The result sheet gets the query file, box, model version and recognized id, with its
        // sort bar and product info turned off.
        val fragment = MNCSimilarProductsFragment.Builder()
            .setImageSearchParameters(imageFile, box, modelVersion, label.recognition.id)
            .setEnableSortBar(false)
            .setEnableProductInfo(false)
            .build()
        fragment.setDataSource(imagesearchDataSource)
        fragment.setTracker(SimilarProductsImageSearchTracker(label))
        fragment.setSearchPerformListener(onSearchResultProductClicked)
        fragment.show(childFragmentManager, null)
    }

    private fun updateDetectingIndicatorVisible() {
        val indicator = detectingIndicator
        if (getCurrentState() == DetectionState.RealtimeDetection) {
            indicator.visibility = View.VISIBLE
            // Example: in live detection with no results and the focus tip visible, the focus hint
            // is shown; once labels arrive, it becomes the pick-a-label hint.
            indicator.text = if (emptyInferenceResult) {
                if (viewModel.focusTipVisible.value == true) {
                    string(R.string.ymnc_imagesearch_indicator_focus_item)
                } else {
                    string(R.string.ymnc_imagesearch_indicator_detecting)
                }
            } else string(R.string.ymnc_imagesearch_indicator_pick_label)
        } else {
            indicator.visibility = View.GONE
        }
    }

    private fun loadPhotoThumbnail() {
        val context = requireContext()
        // Album thumbnails are loaded only with external storage permission; loaded photos arrive
        // through onAlbumPhotoLoaded.
        val hasPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            albumPhotoViewModel.loadMorePhotos()
        } else {
            albumButtonImage.setImageDrawable(drawable(R.drawable.ymnc_icon_imagesearch_gallery))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        captureButton.let {
            it.setOnClickListener(onCaptureButtonClicked)
            // Capture starts disabled and is enabled only once the camera session is configured.
            it.isEnabled = false
        }
        // Uses the overlay's label-click listener type, so taps report the chosen label and its
        // query box.
        overlayView.setOnClickListener(onDetectedLabelClicked)
        albumButton.setOnClickListener(onAlbumButtonClicked)
        helpButton.setOnClickListener(onTipsButtonClicked)
        redetectButton.setOnClickListener(onRedetectButtonClicked)
        backButton.setOnClickListener(onBackButtonClicked)
        cropButton.setOnClickListener(onCropButtonClicked)

        // All observers use the fragment as owner. They run after the views are bound and the
        // feature cue exists.
        viewModel.inferenceResults.observe(this, onInferenceResultReady)
        viewModel.viewState.observe(this, onViewStateChanged)
        viewModel.focusTipVisible.observe(this, onFocusTipVisibleChanged)
        viewModel.popoverTipVisible.observe(this, onPopoverTipVisibleChanged)

        albumPhotoViewModel.photos.observe(this, onAlbumPhotoLoaded)
        loadPhotoThumbnail()

        // Logs a screen view each time the activity is created for this fragment.
        tracker.logScreenView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here because it needs the inflated help button as its anchor.
        popoverTipFeatureCue = FeatureCue.Builder(requireContext(), helpButton)
            .setDescText(string(R.string.ymnc_imagesearch_help_feature_cue))
            .setDescColorResource(R.color.ymnc_text_white)
            .setBackgroundResource(R.color.ymnc_sas_primary_color)
            .build()
        // The crop button uses the theme's link color, made partly transparent with alpha 0x99.
        cropButton.setButtonStyle(theme.linkColor.withAlpha(0x99))
    }
}
