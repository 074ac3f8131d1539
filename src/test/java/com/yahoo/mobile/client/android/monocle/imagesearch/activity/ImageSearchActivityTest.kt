/*
 * Robolectric tests drive the image search activity from its model update screen to the detect
 * screen, the album picker, the crop editor and the results sheet. A local server stands in for
 * the backend: setUp starts it and points the SDK at it, together with a search delegate and an
 * image loader that forwards to the swappable showImage. Most tests first call openDetectScreen,
 * which taps the update screen's action once to download and once to launch. Helpers then fake a
 * phone's back camera, its gallery provider and its answer to permission requests. Two camera2
 * shadows route session callbacks to the calling looper and record whether the repeating preview
 * is running.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.yahoo.hkdeals.Finger.tap
import com.yahoo.hkdeals.helper.image.UniversalImageLoad
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchCaptureTipsFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchCropPhotoFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchDetectFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchPhotoPickerFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchUpdateFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.ImageSearchPhotoPickerViewModel
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.network.IMNCSimilarProductsLoadedListener
import com.yahoo.mobile.client.android.monocle.network.ImageSearchDataSource
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraDeviceImpl
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Tests run under a plain Application, so the only SDK setup is the setUpMonocle call in setUp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageSearchActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server. Its url() with a
     * trailing slash is the base address given to setUpMonocle.
     */
    private val server = LocalServer()

    /** The SDK's image loader: none by default, the app's (UniversalImageLoad) where a test sets it. */
    private var showImage: (String?, ImageView, MonocleEnvironment.IMNCImageLoadingStatusListener?) -> Unit = { _, _, _ -> }

    @Before
    fun setUp() {
        // The server must be running before setUpMonocle, because that call reads server.url().
        server.start(0)
        setUpMonocle(server.url() + "/") {
            imageSearchDelegate = object : MonocleEnvironment.IMNCImageSearchDelegate {
                // The delegate lends the SDK screens the host app's theme.
                override val theme: Int = com.yahoo.hkdeals.R.style.AppTheme
                // Opening a product page does nothing, so tapping a result leaves the test on the
                // same screen.
                override fun showProductItemPage(fragment: Fragment, product: MNCProduct) {}
            }
            imageLoader = object : MonocleEnvironment.IMNCImageLoader {
                // showImage is read at call time, not captured here, so a test that reassigns it
                // after setUp still changes the loader the SDK uses.
                override fun loadImage(url: String?, imageView: ImageView, listener: MonocleEnvironment.IMNCImageLoadingStatusListener?) =
                    showImage(url, imageView, listener)
            }
        }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Builds the activity through resume and waits until the update fragment is its only fragment.
     * The first tap starts the download. The wait treats the action's text changing to the launch
     * string as the end of the download. downloaded then runs while the update screen is still up,
     * and the second tap opens the detect fragment, which is returned.
     */
    private fun openDetectScreen(downloaded: (Activity) -> Unit = {}): ImageSearchDetectFragment {
        val activity = Robolectric.buildActivity(ImageSearchActivity::class.java).setup().get()
        idleMainLooperUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        // single() also checks that exactly one fragment is attached, not just that one exists.
        assertTrue(activity.supportFragmentManager.fragments.single() is ImageSearchUpdateFragment)

        val action = activity.findViewById<Button>(R.id.ymnc_imagesearch_update_action)
        tap(action)
        val launch = activity.getString(R.string.ymnc_imagesearch_action_launch)
        // Compared with the localized string, so the test does not depend on the device language.
        idleMainLooperUntil { action.text == launch }
        // At this point the progress views are still on screen, which is what
        // theDownloadProgressShowsBesideTheActionButton inspects.
        downloaded(activity)
        tap(action)
        idleMainLooperUntil { activity.supportFragmentManager.fragments.any { it is ImageSearchDetectFragment } }
        // single() fails if the update fragment is still attached next to the detect fragment.
        return activity.supportFragmentManager.fragments.single() as ImageSearchDetectFragment
    }

    @Test
    fun welcomeDownloadsAVerifiedModelAndOpensTheCamera() {
        // A picked box opens the results sheet, which lists the products found.
        val detect = openDetectScreen()
        // The RectF (120,80)-(280,220) is exactly redThing's red block, whose pixels run 120..279
        // by 80..219 with right and bottom exclusive. The recognition is category 0 with an empty
        // title and full confidence.
        detect.showImageSearchResult(redThing(), BoundingBoxLabel(Recognition(0, "", 1f, BoxRect(120f, 80f, 160f, 140f)),
            Matrix(), RectF()), RectF(120f, 80f, 280f, 220f))
        // The list is looked up again on each call, because the results sheet, its child fragment
        // and its view only appear some time after showImageSearchResult.
        val list = { detect.childFragmentManager.fragments.singleOrNull()?.view?.findViewById<RecyclerView>(R.id.ymnc_similar_product_list) }
        // The list only fills once the local server has answered the search.
        idleMainLooperUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(list()!!.adapter!!.itemCount > 0)
    }

    @Test
    fun aModelBelowTheMinimumGetsTheMandatoryUpgradeThoughANewerOneExists() {
        // The downloaded model is version 3; the last sync saw latest 5 with minimum 4.
        openDetectScreen()
        // Runs after openDetectScreen, so a downloaded model's info is stored; the !! depends on
        // that.
        PreferenceUtils.imageSearchModelInfo = PreferenceUtils.imageSearchModelInfo!!.copy(modelVersion = 3)
        // With the stored version 3 below the minimum 4, the upgrade is mandatory even though
        // version 5 is also newer.
        PreferenceUtils.imageSearchLatestModelInfo = ModelInfo(modelVersion = 5, modelMinVersion = 4)
        // A fresh activity is needed because the version check happens when the screen starts, and
        // the first activity started before these preferences were set.
        Robolectric.buildActivity(ImageSearchActivity::class.java).setup()
        idleMainLooperUntil { ShadowDialog.getLatestDialog() != null }
        // The mandatory dialog has no "later" button.
        assertFalse((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
    }

    /** Answers the screen's last permission request as the user does in the system dialog. */
    private fun answerPermission(activity: Activity, allow: Boolean) {
        // Waits because the request is made asynchronously after the tap or launch that triggers
        // it.
        idleMainLooperUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        // Granting on the application before the callback means later permission checks agree with
        // the result that is delivered.
        if (allow) shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        // One result per requested permission, all of them set the same way.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) {
            if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
    }

    /**
     * Gives the view's bounds in screen coordinates, for overlap checks with Rect.intersects. For
     * example, a 100×40 view at (10,20) gives Rect(10,20,110,60).
     */
    private fun View.onScreen(): Rect = IntArray(2).also { getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }

    /** A red thing (or with [thing] false, nothing) on a light background, as the detect screen sends the picture and the detected box. */
    private fun redThing(thing: Boolean = true): File {
        // 400×300 pixels, matching the coordinates used in the first test and in the roi
        // "120,80,280,220".
        val picture = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        // The red block is 160×140 pixels, x 120..279 and y 80..219 inclusive.
        for (y in 0 until 300) for (x in 0 until 400) picture.setRGB(x, y, if (thing && x in 120..279 && y in 80..219) 0xc02020 else 0xf0f0f0)
        // JPEG is lossy, so colours read back only approximately; showsRedThing therefore checks
        // ranges rather than exact values.
        return File.createTempFile("query", ".jpg").apply { ImageIO.write(picture, "jpg", this) }
    }

    /** A phone's back camera, and the photos the album reads. */
    private fun phoneCamera(): Application {
        val app = RuntimeEnvironment.getApplication()
        // Storage access lets the album button and picker read photos without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Output sizes of 1280×960 for JPEG and 640×480 give the detect screen a preview size and
        // a capture size to choose from.
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x21 /* JPEG's internal format */, Size(1280, 960)).addOutputSize(Size(640, 480)).build())
        // Registered as camera "0", so the camera manager lists exactly one camera.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        // Returned so the test can resolve string resources.
        return app
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPictureIsPredicted() {
        // A phone's back camera: the detect screen sizes pictures to its preview once the preview surface is there.
        val app = phoneCamera()
        val detect = openDetectScreen()
        val preview = detect.requireView().findViewById<TextureView>(R.id.ymnc_imagesearch_camera_preview_texture)
        // The listener is called directly with the view's own size, because the sizing of pictures
        // waits on this callback.
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), preview.width, preview.height)
        // The user allows the camera when asked, so it opens once.
        answerPermission(detect.requireActivity(), allow = true)
        // Opens the picker from the album button, waits for it to attach, and then hands it a file
        // and closes it the way a tap on a photo does.
        val pick = { file: File ->
            detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album).performClick()
            idleMainLooperUntil { detect.childFragmentManager.fragments.isNotEmpty() }
            // As the picker does for a tapped photo.
            (detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment).apply { onAlbumPhotoSelected(file); dismiss() }
        }

        // A found thing leaves the crop and the redetect buttons.
        pick(redThing())
        // A picture with something found in it still ends in the predicted state; only the visible
        // controls differ.
        idleMainLooperUntil { detect.getCurrentState() == DetectionState.PickedPicturePredicted }
        assertEquals(View.VISIBLE, detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_manual_crop).visibility)
        assertEquals(View.VISIBLE, detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_redetect).visibility)
        // Its label shows over the picture: the screen differs from the picture alone at the label's middle.
        val screen = detect.requireView()
        val label = screen.findViewById<View>(R.id.ymnc_imagesearch_label)
        // Draws a given view into a bitmap the size of the whole screen, so the full screen and
        // the still image alone can be compared pixel for pixel.
        val drawn = { v: View -> Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
        val at = IntArray(2).also { label.getLocationInWindow(it) }
        // The middle of the label in window coordinates. For example, an 80×30 label at (40,100)
        // gives (80,115).
        val (x, y) = at[0] + label.width / 2 to at[1] + label.height / 2
        // The check fails if the label is hidden, or if its middle pixel matches the bare picture,
        // which means nothing was drawn over it.
        assertTrue(label.isShown && drawn(screen).getPixel(x, y) != drawn(screen.findViewById(R.id.ymnc_imagesearch_still_image)).getPixel(x, y))

        // Nothing found opens the crop editor, which says so.
        pick(redThing(false))
        // Looked up on each call, because the crop editor attaches only after the blank picture's
        // detection finds nothing.
        val crop = { detect.childFragmentManager.fragments.singleOrNull() as? ImageSearchCropPhotoFragment }
        idleMainLooperUntil { crop()?.view != null }
        // The snackbar inside the crop editor carries the no-detection message.
        assertEquals(app.getString(R.string.ymnc_imagesearch_crop_no_detect_info),
            crop()!!.requireView().findViewById<TextView>(R.id.snackbar_text).text.toString())
        // It says so clear of its buttons: confirm takes a tap at its centre and opens the categories.
        tap(crop()!!.requireView().findViewById(R.id.ymnc_imagesearch_confirm_crop))
        assertTrue(crop()!!.requireView().findViewById<View>(R.id.ymnc_imagesearch_crop_category_title).isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anUnreadablePickedFileStillEndsItsDetection() {
        phoneCamera()
        val detect = openDetectScreen()
        val preview = detect.requireView().findViewById<TextureView>(R.id.ymnc_imagesearch_camera_preview_texture)
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), preview.width, preview.height)
        // Camera permission is granted first, so the only prompt is over before the album is
        // opened.
        answerPermission(detect.requireActivity(), allow = true)
        detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album).performClick()
        idleMainLooperUntil { detect.childFragmentManager.fragments.isNotEmpty() }
        // A photo whose file holds no picture: the detection ends and the user can redetect.
        (detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment)
            .apply { onAlbumPhotoSelected(File.createTempFile("unreadable", ".jpg")); dismiss() }
        // Even with no picture, the state still moves to the predicted state rather than staying
        // in detection.
        idleMainLooperUntil { detect.getCurrentState() == DetectionState.PickedPicturePredicted }
        assertEquals(View.VISIBLE, detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_redetect).visibility)
    }

    /** As a phone's camera: a capture session's callbacks with no handler go to the calling thread's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    class PhoneCameraDevice : ShadowCameraDeviceImpl() {
        /**
         * Looper.myLooper() must not be null here; the tests call this from the main looper's
         * thread, so the callbacks run when that looper is idled.
         */
        @Implementation
        override fun createCaptureSession(outputs: List<Surface>, callback: CameraCaptureSession.StateCallback, handler: Handler?) =
            super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))
    }

    /** As a phone's camera: the live preview (whose frames feed live detection) runs from a repeating request until it is stopped. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    class PhonePreview : ShadowCameraCaptureSessionImpl() {
        /**
         * Kept on the companion, so all session shadows share it. setRepeatingRequest sets it and
         * stopRepeating clears it.
         */
        companion object { var running = false }

        /**
         * The flag is set only after the shadow's own setRepeatingRequest has returned.
         */
        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) =
            super.setRepeatingRequest(request, callback, handler).also { running = true }

        /**
         * Only clears the flag, so a stopped preview shows as not running.
         */
        @Implementation
        protected fun stopRepeating() { running = false }

        /**
         * Does nothing, so aborting captures neither stops the preview nor changes the flag.
         */
        @Implementation
        protected fun abortCaptures() {}
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [PhoneCameraDevice::class, PhonePreview::class])
    fun aPickWithThePreviewRunningReachesItsResult() {
        phoneCamera()
        val detect = openDetectScreen()
        // The preview surface is there, so the camera's preview runs on it once the camera is allowed.
        val preview = detect.requireView().findViewById<TextureView>(R.id.ymnc_imagesearch_camera_preview_texture)
        // The texture is attached to the view, so preview.surfaceTexture is non-null for the
        // camera to draw into, unlike the tests that only pass a fresh texture to the listener.
        preview.setSurfaceTexture(SurfaceTexture(0))
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(preview.surfaceTexture!!, preview.width, preview.height)
        answerPermission(detect.requireActivity(), allow = true)
        // Live detection is the state the running preview leads to once the camera is allowed.
        idleMainLooperUntil { detect.getCurrentState() == DetectionState.RealtimeDetection }
        // Confirms the preview actually started, so the later false result means it was stopped.
        assertTrue(PhonePreview.running)

        detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album).performClick()
        idleMainLooperUntil { detect.childFragmentManager.fragments.isNotEmpty() }
        (detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment).apply { onAlbumPhotoSelected(redThing()); dismiss() }
        idleMainLooperUntil { detect.getCurrentState() == DetectionState.PickedPicturePredicted }
        assertEquals(View.VISIBLE, detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_manual_crop).visibility)
        // The closing picker leaves the live preview stopped, so no live detection takes the picture's result over.
        assertFalse(PhonePreview.running)
    }

    @Test
    fun aRefusedAlbumTellsWhyItIsNeeded() {
        val detect = openDetectScreen()
        // Without phoneCamera, storage permission has not been granted, so opening the album asks
        // for it.
        detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album).performClick()
        answerPermission(detect.requireActivity(), allow = false)
        // The picker stays attached after the refusal and shows the reminder in place of the
        // photos.
        val picker = detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment
        assertEquals(detect.getString(R.string.ymnc_imagesearch_storage_permission_reminder),
            picker.requireView().findViewById<TextView>(R.id.ymnc_imagesearch_camera_permission_text).text.toString())
    }

    @Test
    fun aPictureFindsTheProductsOfItsColour() {
        val file = redThing()
        var result: MNCSimilarProductsResult? = null
        // Calls the data source directly, without any screen. The roi is redThing's red block, and
        // the request is for model version 1, category 0.
        ImageSearchDataSource().load(MNCSimilarProductsConditionData(roi = "120,80,280,220", imageFile = file,
            modelVersion = 1, detectedCategory = 0), object : IMNCSimilarProductsLoadedListener {
            override fun onCompleted(loaded: MNCSimilarProductsResult) {
                result = loaded
            }
        })
        // The listener is called asynchronously, so the test waits for the result to be set.
        idleMainLooperUntil { result != null }

        assertEquals(null, result!!.error)
        // The expected first title is the one the local server's answer for this request starts
        // with.
        assertEquals("Bluetooth speaker", result!!.products.first().title)
    }

    @Test
    fun theDownloadProgressShowsBesideTheActionButton() {
        // The checks run inside the download callback, while the update screen still shows its
        // progress.
        openDetectScreen { activity ->
            val action = activity.findViewById<View>(R.id.ymnc_imagesearch_update_action).onScreen()
            // Each of the three progress texts must be shown, non-empty and clear of the action
            // button's bounds.
            for (id in intArrayOf(R.id.ymnc_imagesearch_update_download_percentage, R.id.ymnc_imagesearch_update_download_size,
                    R.id.ymnc_imagesearch_update_download_status)) {
                val text = activity.findViewById<TextView>(id)
                assertTrue(text.isShown && text.text.isNotEmpty() && !Rect.intersects(text.onScreen(), action))
            }
            // The back button must have an image to show.
            assertTrue(activity.findViewById<ImageView>(R.id.ymnc_imagesearch_update_back).drawable != null)
        }
    }

    @Test
    fun theCameraControlsTakeTapsAtTheirCentres() {
        val detect = openDetectScreen()
        val screen = detect.requireView()
        // Live detection, as a camera's running preview starts it (the host has no camera frames).
        detect.viewModel.viewState.value = DetectionState.RealtimeDetection
        // Runs the pending observers, so the views reflect the new state before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The indicator's text is seen clear of the back icon.
        val indicator = screen.findViewById<TextView>(R.id.ymnc_imagesearch_realtime_detection_indicator)
        assertTrue(indicator.isShown && indicator.text.isNotEmpty() &&
            !Rect.intersects(screen.findViewById<View>(R.id.ymnc_imagesearch_back).onScreen(), indicator.onScreen()))

        // Help opens the capture tips, the album button the photo picker, the capture button takes a picture.
        val opened = { tapped: Int -> tap(screen.findViewById(tapped)); detect.childFragmentManager.fragments.singleOrNull()?.also { (it as DialogFragment).dismiss() } }
        assertTrue(opened(R.id.ymnc_imagesearch_camera_help) is ImageSearchCaptureTipsFragment)
        assertTrue(opened(R.id.ymnc_imagesearch_open_album) is ImageSearchPhotoPickerFragment)
        val capture = screen.findViewById<View>(R.id.ymnc_imagesearch_camera_capture)
        assertTrue(capture.isShown && capture.isEnabled)
        // Capture opens no dialog fragment.
        assertEquals(null, opened(R.id.ymnc_imagesearch_camera_capture))
        // After the tap the capture button is disabled, so a second tap cannot start another
        // capture.
        assertFalse(capture.isEnabled)
    }

    @Test
    fun theLiveDetectionTipsArrowIsAsTallAsTheRoomLeftForIt() {
        val detect = openDetectScreen()
        // Live detection, as a camera's running preview starts it; with nothing found the tip shows 3 s later.
        detect.viewModel.viewState.value = DetectionState.RealtimeDetection
        // The tip shows in a popup window only after a delay, so the test waits until the latest
        // popup is showing.
        idleMainLooperUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val cue = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        // Exactly one of the two arrows is visible; single() fails if neither or both are.
        val arrow = listOf(R.id.arrowTop, R.id.arrowBottom).map { cue.findViewById<View>(it) }.single { it.isShown }
        // Its default size took the dimen's resource id as a dp count: the arrow was laid out hundreds of thousands of px tall and never seen.
        assertEquals(cue.resources.getDimensionPixelSize(R.dimen.common_space_8), arrow.height)
    }

    /** Whether [view] shows a picture of [redThing]: red at its middle. */
    private fun showsRedThing(view: View): Boolean = ((view as ImageView).drawable as? BitmapDrawable)?.bitmap
        ?.getPixel(view.drawable.intrinsicWidth / 2, view.drawable.intrinsicHeight / 2)?.let { Color.red(it) > 150 && Color.green(it) < 100 } == true

    /** A phone's gallery of [photos], newest first, served as the media provider of Android 11 on does: by the page asked in the query arguments; a LIMIT in the sort clause is refused. */
    private fun gallery(photos: List<String>) = ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
        // Returning true reports that the provider started.
        override fun onCreate() = true
        // The older query overload moves the sort order into a Bundle and delegates, so both
        // overloads go through the same paging and the same LIMIT check. The selection and its
        // arguments are ignored.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
            query(uri, projection, bundleOf(ContentResolver.QUERY_ARG_SQL_SORT_ORDER to sortOrder), null)
        // The cursor uses the caller's projection. Each row has two values, id and path, so the
        // projection must name exactly two columns in that order.
        override fun query(uri: Uri, projection: Array<out String>?, args: Bundle?, signal: CancellationSignal?) = MatrixCursor(projection).apply {
            // require throws IllegalArgumentException when the sort clause contains LIMIT, so only
            // the paging arguments are accepted.
            require(args!!.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)?.contains("LIMIT") != true) { "Invalid token LIMIT" }
            // A missing offset reads as 0, so the first page starts at the newest photo.
            val from = args.getInt(ContentResolver.QUERY_ARG_OFFSET)
            // The id counts down from the newest photo. With 42 photos and offset 21, row 0 gets
            // id 42 − 21 − 0 = 21. A missing limit reads as 0 and returns an empty page.
            photos.drop(from).take(args.getInt(ContentResolver.QUERY_ARG_LIMIT)).forEachIndexed { i, photo -> addRow(arrayOf(photos.size - from - i, photo)) }
        }
        // No type and no writes: the gallery only answers queries.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    })

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAlbumShowsItsPhotos() {
        // A phone's gallery of two photos, and the app's image loader.
        val app = RuntimeEnvironment.getApplication()
        // Storage access lets the album read the gallery without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Two photos, both of the red block, so every thumbnail can be checked with showsRedThing.
        gallery(listOf(redThing().path, redThing().path))
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app))
        // Both the library's singleton and the app's wrapper are set up before showImage uses
        // them.
        UniversalImageLoad.init(app)
        // Only completed loads are reported back to the SDK listener, with the SDK's own view. A
        // null listener fails at the !!.
        showImage = { url, view, listener -> UniversalImageLoad.getInstance().displayImage(url, view, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(uri: String?, v: View?, image: Bitmap) = listener!!.onLoadComplete(view, image)
        }) }

        // The album button shows the newest photo; the picker, opened by it, all of them.
        val detect = openDetectScreen()
        val albumImage = detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album_image)
        // The album button's image loads asynchronously through showImage.
        idleMainLooperUntil { showsRedThing(albumImage) }
        assertTrue(showsRedThing(albumImage))
        tap(detect.requireView().findViewById(R.id.ymnc_imagesearch_open_album))
        val picker = detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment
        val list = picker.requireView().findViewById<RecyclerView>(R.id.ymnc_imagesearch_album_photo_list)
        // Only the list's laid-out children are read, which is enough for two photos.
        val thumbnails = { (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.ymnc_imagesearch_album_photo) } }
        // Two thumbnails, both loaded, means both gallery rows were shown.
        idleMainLooperUntil { thumbnails().size == 2 && thumbnails().all(::showsRedThing) }
        assertTrue(thumbnails().size == 2 && thumbnails().all(::showsRedThing))
        // Its title is seen, and its close button shows an icon and closes it.
        assertTrue(picker.requireView().findViewById<TextView>(R.id.ymnc_imagesearch_album_title).let { it.isShown && it.text.isNotEmpty() })
        val close = picker.requireView().findViewById<ImageView>(R.id.ymnc_imagesearch_album_close)
        assertTrue(close.drawable != null)
        tap(close)
        // Closing leaves no child fragment on the detect screen.
        assertTrue(detect.childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun twoQuickLoadsGetTheNextTwoPages() {
        // As a fast scroll asks for more before the first page is in.
        gallery((1..42).map { "/photo$it.jpg" })
        val pages = mutableListOf<List<Long>>()
        // The observer records each posted list as its ids. The two loads are made back to back,
        // before the first page has arrived.
        ImageSearchPhotoPickerViewModel().apply { photos.observeForever { pages += it.map { photo -> photo.id } }; loadMorePhotos(); loadMorePhotos() }
        // Each load posts one page, so two loads give two recorded pages.
        idleMainLooperUntil { pages.size == 2 }
        // The pages are 42..22 and 21..1, 21 ids each. The second load starts after the first page
        // instead of repeating it or skipping ahead.
        assertEquals(listOf((42L downTo 22L).toList(), (21L downTo 1L).toList()), pages)
    }

    @Test
    fun theCropEditorsButtonsAndCategoriesTakeTaps() {
        val detect = openDetectScreen()
        var picked: ModelCategory? = null
        var cancelled = false
        // Each call shows a new crop editor over the red picture, with callbacks that record the
        // chosen category or the cancel. It waits until the editor is shown and returns its view.
        val editor = {
            ImageSearchCropPhotoFragment().apply {
                cropBitmap = BitmapFactory.decodeFile(redThing().path)
                // Only the chosen category is recorded; the second argument is ignored.
                onCropCompleted = { category, _ -> picked = category }
                onCropCancel = { cancelled = true }
                show(detect.childFragmentManager, null)
                idleMainLooperUntil { view?.isShown == true }
            }.requireView()
        }
        // Confirm opens the titled category panel, whose labels pick a category.
        var crop = editor()
        tap(crop.findViewById(R.id.ymnc_imagesearch_confirm_crop))
        assertTrue(crop.findViewById<TextView>(R.id.ymnc_imagesearch_crop_category_title).let { it.isShown && it.text.isNotEmpty() })
        // The first label in the category panel is enough to prove the labels respond to taps.
        tap(crop.findViewById<ViewGroup>(R.id.ymnc_imagesearch_crop_categories).getChildAt(0))
        assertTrue(picked != null)
        // Closing the panel brings back confirm and re-capture, which re-captures.
        crop = editor()
        tap(crop.findViewById(R.id.ymnc_imagesearch_confirm_crop))
        tap(crop.findViewById(R.id.ymnc_imagesearch_crop_category_close))
        tap(crop.findViewById(R.id.ymnc_imagesearch_re_capture))
        // Re-capture reports a cancel rather than a crop result.
        assertTrue(cancelled)
    }
}
