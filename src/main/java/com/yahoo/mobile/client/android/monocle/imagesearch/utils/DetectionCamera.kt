/*
 * Drives a camera2 device that shows a live preview, feeds the preview frames to a second reader
 * for processing, and takes JPEG stills through an auto-focus and auto-exposure sequence. The
 * caller first sets the listeners, then calls openCamera, then createCaptureSession once
 * onCameraOpened fires, and afterwards takePicture or the preview start and stop methods;
 * closeCamera releases everything. Camera callbacks and image listeners run on a private
 * background HandlerThread. Progress is published through the state LiveData, and the private
 * captureState field steers the focus callback from one step of the capture sequence to the next.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView

import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData

import com.yahoo.mobile.client.android.monocle.imagesearch.model.CameraProfile

import java.lang.ref.WeakReference
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Holds one open back-facing camera at a time, and every field is reset by closeCamera.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DetectionCamera {
    /**
     * Each listener is read once, when its reader is created, so it must be assigned before
     * openCamera (still) or createCaptureSession (preview); setting it later has no effect on the
     * current readers.
     */
    var onPreviewImageAvailable: ImageReader.OnImageAvailableListener? = null
    var onStillCaptureImageAvailable: ImageReader.OnImageAvailableListener? = null
    /**
     * Fired from the background thread once the device is open, which is the point where
     * createCaptureSession may be called.
     */
    var onCameraOpened: (() -> Unit)? = null
    var onCameraError: ((Int) -> Unit)? = null
    var onCameraProfileChanged: ((CameraProfile) -> Unit)? = null
    var onCameraSessionConfigured: (() -> Unit)? = null

    /**
     * Held weakly so the camera does not keep the activity alive; requireActivity throws once it
     * has been collected.
     */
    private var activityRef: WeakReference<Activity?>? = null

    private var captureSession: CameraCaptureSession? = null

    private var cameraDevice: CameraDevice? = null

    /**
     * Set by openCamera before the device is opened, and read later for the preview size and
     * sensor orientation.
     */
    var cameraProfile: CameraProfile? = null
        private set

    private var backgroundThread: HandlerThread? = null

    private var backgroundHandler: Handler? = null

    private var previewSurface: Surface? = null

    private var previewReader: ImageReader? = null

    private var requestBuilder: CaptureRequest.Builder? = null

    private var previewRequest: CaptureRequest? = null

    private var stillReader: ImageReader? = null

    /**
     * Copied from the chosen profile; when false, takePicture skips focusing and the auto-focus
     * cancel is never sent.
     */
    private var autoFocusEnabled: Boolean = false

    /**
     * Public progress for observers, posted from background threads, while captureState is the
     * copy the focus callback actually reads.
     */
    val state = MutableLiveData<MNCCameraState?>()

    /**
     * Written by postCaptureState and read on the background thread inside focusCaptureCallback,
     * hence volatile.
     */
    @Volatile
    private var captureState: MNCCameraState? = null

    /**
     * Held from just before manager.openCamera until one of the device callbacks runs, so
     * closeCamera blocks until a pending open has finished.
     */
    private val cameraLock = Semaphore(1)

    /**
     * Maps display rotation to a degree offset that captureStillPicture combines with the sensor
     * orientation.
     */
    private val jpegOrientations = mapOf(
        Surface.ROTATION_0 to 90,
        Surface.ROTATION_90 to 0,
        Surface.ROTATION_180 to 270,
        Surface.ROTATION_270 to 180
    )

    private val sessionStateCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
        }

        // Runs after createCaptureSession; it stores the session, builds the repeating preview
        // request and starts it.
        override fun onConfigured(cameraSession: CameraCaptureSession) {
            // The device may already have been closed by the time configuration finishes, so
            // nothing is started then.
            if (cameraDevice == null) {
                return
            }
            captureSession = cameraSession
            requestBuilder?.let {
                try {
                    // Auto focus should be continuous for camera preview.
                    it.set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    )
                    // Flash is automatically enabled when necessary.
                    it.set(
                        CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                    )
                    // The same builder is reused later for the focus and precapture triggers, so
                    // those requests inherit these AF and AE modes.
                    previewRequest = it.build()
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
                // start the preview.
                startCameraPreview()
                // Called even if building the preview request failed, in which case
                // startCameraPreview finds no request and returns early.
                onCameraSessionConfigured?.invoke()
            }
        }
    }

    /**
     * Receives results of the focus trigger, precapture and AF-cancel requests and advances the
     * still-capture state machine based on captureState.
     */
    private val focusCaptureCallback = object : CameraCaptureSession.CaptureCallback() {
        private fun processCaptureResult(result: CaptureResult) {
            when (captureState) {
                MNCCameraState.WaitingFocusLocked -> {
                    // For example, a FOCUSED_LOCKED result with AE already CONVERGED goes straight
                    // to the still capture, while any other AE value starts a precapture first.
                    val afState = result.get(CaptureResult.CONTROL_AF_STATE)
                    // Take the picture right away when auto-focus is unavailable or inactive.
                    if (afState == null || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                        captureStillPicture()
                        return
                    }
                    // When auto-focus has settled, check the auto-exposure state.
                    if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN ||
                        afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                        afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                    ) {
                        // A null AE state is treated as ready and leads straight to the still
                        // capture.
                        val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                        if (aeState != null &&
                            (aeState == CaptureResult.CONTROL_AE_STATE_SEARCHING ||
                                    aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED)
                        ) {
                            triggerPrecapture()
                        } else {
                            captureStillPicture()
                        }
                    }
                }
                MNCCameraState.WaitingPrecapture -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // Moves on once AE has started precapture or says flash is needed; a null AE
                    // state also moves on.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED
                    ) {
                        postCaptureState(MNCCameraState.WaitingPrecaptureCompleted)
                    }
                }
                MNCCameraState.WaitingPrecaptureCompleted -> {
                    // Stays in this state while AE still reports PRECAPTURE and captures as soon
                    // as it reports anything else, including null.
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // auto-exposure is completed and take a picture.
                    if (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        return
                    }
                    captureStillPicture()
                }
                else -> Unit
            }
        }

        // Both completed and partial results feed the same state machine, so a transition can
        // happen on either.
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            processCaptureResult(result)
        }

        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
        }

        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) {
            processCaptureResult(partialResult)
        }
    }

    /**
     * Selects the first camera that is not front-facing.
     */
    private fun chooseCamera(manager: CameraManager): CameraProfile? {
        try {
            // Returns on the first camera that is not front-facing and has a stream configuration
            // map, so later cameras are never examined.
            for (id in manager.cameraIdList) {
                val characteristics = manager.getCameraCharacteristics(id)

                // skip front cameras.
                val facing = characteristics[CameraCharacteristics.LENS_FACING]
                // A camera that reports no facing is still accepted.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue
                }
                val map = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
                    ?: continue

                // Check if auto-focus is supported.
                val afModes = characteristics[CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES]
                // Auto-focus counts as unsupported only when the single available mode is OFF; a
                // missing list is treated as supported.
                val afModeSupported = afModes?.run {
                    this.size != 1 || this[0] != CameraCharacteristics.CONTROL_AF_MODE_OFF
                } ?: true

                // Take the largest one.
                val stillSize = chooseStillSize(map.getOutputSizes(ImageFormat.JPEG))
                // Created here, before the device opens, and kept for the session outputs and the
                // still-capture target.
                stillReader = ImageReader.newInstance(
                    stillSize.width, stillSize.height, ImageFormat.JPEG, 2
                )
                    .apply {
                        setOnImageAvailableListener(onStillCaptureImageAvailable, backgroundHandler)
                    }

                // find out the best preview size.
                val displayRotation = requireActivity().windowManager.defaultDisplay.rotation
                val sensorOrientation = characteristics[CameraCharacteristics.SENSOR_ORIENTATION] ?: 0
                // True when sensor and display axes are perpendicular; for example ROTATION_0 with
                // a sensor at 90 degrees gives true.
                val swappedDimensions = when (displayRotation) {
                    Surface.ROTATION_0, Surface.ROTATION_180 -> (sensorOrientation == 90 ||
                            sensorOrientation == 270)
                    Surface.ROTATION_90, Surface.ROTATION_270 -> (sensorOrientation == 0 ||
                            sensorOrientation == 180)
                    else -> false
                }

                val displaySize = Point().apply {
                    requireActivity().windowManager.defaultDisplay
                        .getSize(this)
                    if (swappedDimensions) {
                        // Swaps x and y: also evaluates the old y, then the block sets y to the
                        // old x, and x gets the old y.
                        x = y.also { y = x }
                    }
                }
                // With a 1080 by 2340 display swapped to 2340 by 1080, the caps become 1920 by
                // 1080.
                val maxPreviewWidth = Math.min(1920, displaySize.x)
                val maxPreviewHeight = Math.min(1080, displaySize.y)

                // The preview choice is delegated, given the SurfaceTexture output sizes, a 640 by
                // 480 size, the capped display size and the chosen still size.
                val previewSize = CameraUtils.choosePreviewSize(
                    map.getOutputSizes(SurfaceTexture::class.java),
                    Size(640, 480),
                    Size(maxPreviewWidth, maxPreviewHeight),
                    stillSize
                )

                autoFocusEnabled = afModeSupported
                return CameraProfile(id, sensorOrientation, previewSize, stillSize, afModeSupported)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // Reached when no camera qualifies or any step threw, including requireActivity;
        // openCamera then does nothing further.
        return null
    }

    /**
     * Returns the reference to the associated [Activity].
     * Throws [IllegalStateException] if the reference is unavailable.
     */
    private fun requireActivity(): Activity {
        activityRef?.get()?.run {
            return this
        }
        throw IllegalStateException("activity is null")
    }

    /**
     * Triggers the auto-exposure before taking a picture.
     */
    private fun triggerPrecapture() {
        // Requires both a session and the shared builder; the state is posted before the capture
        // so the callback finds WaitingPrecapture.
        captureSession?.run {
            requestBuilder?.let {
                postCaptureState(MNCCameraState.WaitingPrecapture)
                try {
                    it.set(
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
                    )
                    capture(it.build(), focusCaptureCallback, backgroundHandler)
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Starts a background thread and its [android.os.Handler] thread.
     */
    private fun startBackgroundThread() {
        // Must run before chooseCamera, since the readers created there register listeners on
        // backgroundHandler.
        HandlerThread("cameraBackgroundThread").run {
            start()
            backgroundHandler = Handler(looper)
            backgroundThread = this
        }
    }

    /**
     * Stops the background thread and its [android.os.Handler] thread.
     */
    private fun stopBackgroundThread() {
        // quitSafely lets already queued messages run, and join waits for the thread to end before
        // the handler reference is dropped.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.run {
                join()
                backgroundThread = null
            }
            backgroundHandler = null
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        }
    }

    /**
     * Sent after the still capture so the focus trigger set on the shared builder is cleared; it
     * only runs for auto-focus cameras.
     */
    private fun cancelAutoFocusTrigger() {
        val builder = requestBuilder ?: return
        val session = captureSession ?: return
        try {
            if (autoFocusEnabled) {
                builder.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
                )
                session.capture(builder.build(), focusCaptureCallback, backgroundHandler)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    fun closeCamera() {
        try {
            // Waits without a timeout, so a close issued during a pending open waits for its
            // device callback.
            cameraLock.acquire()
            captureSession?.run {
                close()
                captureSession = null
            }
            cameraDevice?.run {
                close()
                cameraDevice = null
            }
            previewSurface?.run {
                release()
                previewSurface = null
            }
            previewReader?.run {
                close()
                previewReader = null
            }
            stillReader?.run {
                close()
                stillReader = null
            }
            // Assigns directly rather than posting, which LiveData only allows on the main thread,
            // so closeCamera must be called there.
            state.value = null
        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            cameraLock.release()
        }
        // Runs after the lock is released so queued camera callbacks can still finish before the
        // thread is joined.
        stopBackgroundThread()
    }

    /**
     * Creates and configure the camera session.
     */
    fun createCaptureSession(output: TextureView) {
        // Does nothing unless the device is open, the TextureView has a surface texture, and
        // openCamera produced a profile and still reader.
        cameraDevice?.let {
            val surfaceTexture = output.surfaceTexture ?: return
            val profile = cameraProfile ?: return
            val stillReader = this.stillReader ?: return
            val previewWidth = profile.previewSize.width
            val previewHeight = profile.previewSize.height
            try {
                // Sizes the display buffer to the chosen preview size so both targets receive
                // frames of the same dimensions.
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight)
                val preview = Surface(surfaceTexture)
                val requestBuilder = it.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW
                )
                val reader = ImageReader.newInstance(
                    previewWidth, previewHeight, ImageFormat.YUV_420_888, 2)
                    .apply {
                        setOnImageAvailableListener(onPreviewImageAvailable, backgroundHandler)
                    }
                // The preview request has two output targets, one for displaying and
                // the other for image processing.
                requestBuilder.addTarget(preview)
                requestBuilder.addTarget(reader.surface)
                // All three surfaces must be listed here, since later requests may only target
                // surfaces of the session; the still surface is not in the preview request.
                it.createCaptureSession(
                    listOf(preview, reader.surface, stillReader.surface),
                    sessionStateCallback,
                    null
                )
                // Stored only after the session request was issued; on an exception these fields
                // keep their previous values.
                previewReader = reader
                this.requestBuilder = requestBuilder
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Opens the best camera [CameraDevice].
     */
    @SuppressLint("MissingPermission")
    @Throws(CameraAccessException::class, InterruptedException::class)
    fun openCamera(activity: Activity) {
        // Must precede chooseCamera, which reads the display rotation through this reference.
        activityRef = WeakReference(activity)
        startBackgroundThread()
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val profile = chooseCamera(manager)
        if (profile != null) {
            cameraProfile = profile
            onCameraProfileChanged?.invoke(profile)
            // Fails after 2500 ms if a previous open or close still holds the lock; the lock is
            // then released by one of the device callbacks below.
            if (!cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw IllegalStateException("Waiting for the camera lock is timeout.")
            }
            manager.openCamera(profile.cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(cameraDevice: CameraDevice) {
                    this@DetectionCamera.cameraDevice = cameraDevice
                    // The lock is released only after the device field is set, so closeCamera sees
                    // the new device.
                    cameraLock.release()
                    onCameraOpened?.invoke()
                }

                override fun onDisconnected(cameraDevice: CameraDevice) {
                    cameraDevice.close()
                    this@DetectionCamera.cameraDevice = null
                    cameraLock.release()
                }

                override fun onError(cameraDevice: CameraDevice, error: Int) {
                    cameraDevice.close()
                    this@DetectionCamera.cameraDevice = null
                    cameraLock.release()
                    onCameraError?.invoke(error)
                }
            }, backgroundHandler)
        }
    }

    /**
     * Starts displaying the camera preview.
     */
    fun startCameraPreview() {
        // Does nothing until onConfigured has built the preview request.
        val previewRequest = this.previewRequest ?: return
        captureSession?.let {
            try {
                // Preview results need no callback; only frames reaching the two target surfaces
                // matter.
                it.setRepeatingRequest(previewRequest, null, backgroundHandler)
                state.postValue(MNCCameraState.Preview)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Stops displaying the camera preview.
     */
    fun stopCameraPreview() {
        captureSession?.let {
            try {
                // Stops the repeating request and also discards captures in flight, then reports
                // the paused state.
                it.stopRepeating()
                it.abortCaptures()
                state.postValue(MNCCameraState.PreviewPaused)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Triggers the auto-focus before taking a picture if the [android.hardware.camera2.CameraDevice]  is auto-focusable.
     */
    fun takePicture() {
        val session = captureSession ?: return
        val builder = requestBuilder ?: return
        // Observers learn of the request at once, before focusing starts or is skipped.
        state.postValue(MNCCameraState.PrepareTakingPicture)
        if (!autoFocusEnabled) {
            captureStillPicture()
            return
        }
        // Set before the trigger is sent so the first result of that request is already handled as
        // WaitingFocusLocked.
        postCaptureState(MNCCameraState.WaitingFocusLocked)
        try {
            builder.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START
            )
            session.capture(
                builder.build(), focusCaptureCallback, backgroundHandler
            )
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    private fun captureStillPicture() {
        // Silently returns if the session was closed or the still reader is gone.
        val device = cameraDevice ?: return
        val session = captureSession ?: return
        val cameraOrientation = cameraProfile?.sensorOrientation ?: return
        val stillReader = this.stillReader ?: return
        val displayRotation = requireActivity().windowManager.defaultDisplay.rotation
        // Moving captureState away from the waiting states stops focusCaptureCallback from
        // triggering another capture on later results.
        postCaptureState(MNCCameraState.WaitingPictureTaken)
        try {
            // The preview is stopped first so the still request does not compete with the
            // repeating one; it stays paused until startCameraPreview is called again.
            stopCameraPreview()
            val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            builder.addTarget(stillReader.surface)

            // For example, ROTATION_0 gives 90, and with a sensor at 90 degrees the value is (90 +
            // 90 + 270) % 360 = 90; ROTATION_90 gives (0 + 90 + 270) % 360 = 0.
            builder.set(
                CaptureRequest.JPEG_ORIENTATION, ((jpegOrientations.get(displayRotation) ?: 0) +
                        cameraOrientation + 270) % 360
            )
            // Use the same AF mode as the preview.
            builder.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )

            // With a null handler the callback runs on the looper of the calling thread, usually
            // the background thread here.
            session.capture(builder.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    // The JPEG itself arrives through the still reader listener, independently of
                    // this callback.
                    cancelAutoFocusTrigger()
                    postCaptureState(MNCCameraState.PictureTaken)
                }
            }, null)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Keeps the internal state and the observable state in step; every transition of the capture
     * sequence goes through here.
     */
    private fun postCaptureState(newState: MNCCameraState) {
        captureState = newState
        state.postValue(newState)
    }

    /**
     * Picks the size with the largest pixel area; when areas tie, the earlier entry wins because
     * only a strictly larger area replaces it.
     */
    private fun chooseStillSize(choices: Array<Size>) = when {
        choices.isEmpty() -> choices.first()
        else -> {
            var bestSize = choices[0]
            var maxArea = bestSize.run { width * height }
            for (i in 1 until choices.size) {
                val choice = choices[i]
                val area = choice.run { width * height }
                if (maxArea < area) {
                    bestSize = choice
                    maxArea = area
                }
            }
            bestSize
        }
    }
}
