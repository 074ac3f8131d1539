package com.yahoo.mobile.client.android.monocle.imagesearch.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchCropPhotoFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchDetectFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchPhotoPickerFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchUpdateFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.network.IMNCSimilarProductsLoadedListener
import com.yahoo.mobile.client.android.monocle.network.ImageSearchDataSource
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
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
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageSearchActivityTest {

    private val server = LocalServer()

    @Before
    fun setUp() {
        server.start(0)
        setUpMonocle(server.url() + "/") {
            imageSearchDelegate = object : MonocleEnvironment.IMNCImageSearchDelegate {
                override val theme: Int = com.yahoo.hkdeals.R.style.AppTheme
                override fun showProductItemPage(fragment: Fragment, product: MNCProduct) {}
            }
        }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun openDetectScreen(): ImageSearchDetectFragment {
        val activity = Robolectric.buildActivity(ImageSearchActivity::class.java).setup().get()
        idleMainLooperUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        assertTrue(activity.supportFragmentManager.fragments.single() is ImageSearchUpdateFragment)

        val action = activity.findViewById<Button>(R.id.ymnc_imagesearch_update_action)
        action.performClick()
        val launch = activity.getString(R.string.ymnc_imagesearch_action_launch)
        idleMainLooperUntil { action.text == launch }
        action.performClick()
        idleMainLooperUntil { activity.supportFragmentManager.fragments.any { it is ImageSearchDetectFragment } }
        return activity.supportFragmentManager.fragments.single() as ImageSearchDetectFragment
    }

    @Test
    fun welcomeDownloadsAVerifiedModelAndOpensTheCamera() {
        // A picked box opens the results sheet, which lists the products found.
        val detect = openDetectScreen()
        detect.showImageSearchResult(redThing(), BoundingBoxLabel(Recognition(0, "", 1f, BoxRect(120f, 80f, 160f, 140f)),
            Matrix(), RectF()), RectF(120f, 80f, 280f, 220f))
        val list = { detect.childFragmentManager.fragments.singleOrNull()?.view?.findViewById<RecyclerView>(R.id.ymnc_similar_product_list) }
        idleMainLooperUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(list()!!.adapter!!.itemCount > 0)
    }

    /** Answers the screen's last permission request as the user does in the system dialog. */
    private fun answerPermission(activity: Activity, allow: Boolean) {
        idleMainLooperUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        if (allow) shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) {
            if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
    }

    /** A red thing (or with [thing] false, nothing) on a light background, as the detect screen sends the picture and the detected box. */
    private fun redThing(thing: Boolean = true): File {
        val picture = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 300) for (x in 0 until 400) picture.setRGB(x, y, if (thing && x in 120..279 && y in 80..219) 0xc02020 else 0xf0f0f0)
        return File.createTempFile("query", ".jpg").apply { ImageIO.write(picture, "jpg", this) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPictureIsPredicted() {
        // A phone's back camera: the detect screen sizes pictures to its preview once the preview surface is there.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x21 /* JPEG's internal format */, Size(1280, 960)).addOutputSize(Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        val detect = openDetectScreen()
        val preview = detect.requireView().findViewById<TextureView>(R.id.ymnc_imagesearch_camera_preview_texture)
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), preview.width, preview.height)
        // The user allows the camera when asked, so it opens once.
        answerPermission(detect.requireActivity(), allow = true)
        val pick = { file: File ->
            detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album).performClick()
            idleMainLooperUntil { detect.childFragmentManager.fragments.isNotEmpty() }
            // As the picker does for a tapped photo.
            (detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment).apply { onAlbumPhotoSelected(file); dismiss() }
        }

        // A found thing leaves the crop and the redetect buttons.
        pick(redThing())
        idleMainLooperUntil { detect.getCurrentState() == DetectionState.PickedPicturePredicted }
        assertEquals(View.VISIBLE, detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_manual_crop).visibility)
        assertEquals(View.VISIBLE, detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_redetect).visibility)
        // Its label shows over the picture: the screen differs from the picture alone at the label's middle.
        val screen = detect.requireView()
        val label = screen.findViewById<View>(R.id.ymnc_imagesearch_label)
        val drawn = { v: View -> Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
        val at = IntArray(2).also { label.getLocationInWindow(it) }
        val (x, y) = at[0] + label.width / 2 to at[1] + label.height / 2
        assertTrue(label.isShown && drawn(screen).getPixel(x, y) != drawn(screen.findViewById(R.id.ymnc_imagesearch_still_image)).getPixel(x, y))

        // Nothing found opens the crop editor, which says so.
        pick(redThing(false))
        val crop = { detect.childFragmentManager.fragments.singleOrNull() as? ImageSearchCropPhotoFragment }
        idleMainLooperUntil { crop()?.view != null }
        assertEquals(app.getString(R.string.ymnc_imagesearch_crop_no_detect_info),
            crop()!!.requireView().findViewById<TextView>(R.id.snackbar_text).text.toString())
    }

    /** As a phone's camera: a capture session's callbacks with no handler go to the calling thread's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    class PhoneCameraDevice : ShadowCameraDeviceImpl() {
        @Implementation
        override fun createCaptureSession(outputs: List<Surface>, callback: CameraCaptureSession.StateCallback, handler: Handler?) =
            super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))
    }

    /** As a phone's camera: the live preview (whose frames feed live detection) runs from a repeating request until it is stopped. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    class PhonePreview : ShadowCameraCaptureSessionImpl() {
        companion object { var running = false }

        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?) =
            super.setRepeatingRequest(request, callback, handler).also { running = true }

        @Implementation
        protected fun stopRepeating() { running = false }

        @Implementation
        protected fun abortCaptures() {}
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [PhoneCameraDevice::class, PhonePreview::class])
    fun aPickWithThePreviewRunningReachesItsResult() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x21 /* JPEG's internal format */, Size(1280, 960)).addOutputSize(Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        val detect = openDetectScreen()
        // The preview surface is there, so the camera's preview runs on it once the camera is allowed.
        val preview = detect.requireView().findViewById<TextureView>(R.id.ymnc_imagesearch_camera_preview_texture)
        preview.setSurfaceTexture(SurfaceTexture(0))
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(preview.surfaceTexture!!, preview.width, preview.height)
        answerPermission(detect.requireActivity(), allow = true)
        idleMainLooperUntil { detect.getCurrentState() == DetectionState.RealtimeDetection }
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
        detect.requireView().findViewById<View>(R.id.ymnc_imagesearch_open_album).performClick()
        answerPermission(detect.requireActivity(), allow = false)
        val picker = detect.childFragmentManager.fragments.single() as ImageSearchPhotoPickerFragment
        assertEquals(detect.getString(R.string.ymnc_imagesearch_storage_permission_reminder),
            picker.requireView().findViewById<TextView>(R.id.ymnc_imagesearch_camera_permission_text).text.toString())
    }

    @Test
    fun aPictureFindsTheProductsOfItsColour() {
        val file = redThing()
        var result: MNCSimilarProductsResult? = null
        ImageSearchDataSource().load(MNCSimilarProductsConditionData(roi = "120,80,280,220", imageFile = file,
            modelVersion = 1, detectedCategory = 0), object : IMNCSimilarProductsLoadedListener {
            override fun onCompleted(loaded: MNCSimilarProductsResult) {
                result = loaded
            }
        })
        idleMainLooperUntil { result != null }

        assertEquals(null, result!!.error)
        assertEquals("Bluetooth speaker", result!!.products.first().title)
    }
}
