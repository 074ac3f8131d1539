package com.yahoo.mobile.client.android.monocle.imagesearch.activity

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.imagesearch.ImageSearchConstants
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchDetectFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchUpdateFragment
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.util.FileUtils
import com.yahoo.mobile.client.android.monocle.util.md5
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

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

    private fun open(): ImageSearchActivity =
        Robolectric.buildActivity(ImageSearchActivity::class.java).setup().get()

    @Test
    fun opensTheWelcomeStepWithoutAModelAndTheCameraWithAVerifiedOne() {
        val withoutModel = open()
        idleMainLooperUntil { withoutModel.supportFragmentManager.fragments.isNotEmpty() }
        assertTrue(withoutModel.supportFragmentManager.fragments.single() is ImageSearchUpdateFragment)

        val model = FileUtils.getInternalFile(ImageSearchConstants.MODEL_FILE_NAME).apply { writeText("model") }
        RuntimeEnvironment.getApplication().getSharedPreferences("ymnc_imagesearch", Context.MODE_PRIVATE).edit()
            .putString("ymnc_imagesearch_model_info", "{\"model_version\":1,\"model_checksum\":\"${model.md5()}\"," +
                "\"supported_categories\":[{\"id\":1,\"title\":\"bag\"}]}")
            .commit()
        val withModel = open()
        idleMainLooperUntil { withModel.supportFragmentManager.fragments.any { it is ImageSearchDetectFragment } }
        assertTrue(withModel.supportFragmentManager.fragments.single() is ImageSearchDetectFragment)
    }
}
