package com.yahoo.mobile.client.android.monocle.imagesearch.activity

import android.app.Application
import android.graphics.Matrix
import android.graphics.RectF
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchDetectFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchUpdateFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    @Test
    fun welcomeDownloadsAVerifiedModelAndOpensTheCamera() {
        val activity = Robolectric.buildActivity(ImageSearchActivity::class.java).setup().get()
        idleMainLooperUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        assertTrue(activity.supportFragmentManager.fragments.single() is ImageSearchUpdateFragment)

        val action = activity.findViewById<Button>(R.id.ymnc_imagesearch_update_action)
        action.performClick()
        val launch = activity.getString(R.string.ymnc_imagesearch_action_launch)
        idleMainLooperUntil { action.text == launch }
        action.performClick()
        idleMainLooperUntil { activity.supportFragmentManager.fragments.any { it is ImageSearchDetectFragment } }
        assertTrue(activity.supportFragmentManager.fragments.single() is ImageSearchDetectFragment)

        // A picked box opens the results sheet, which lists the products found.
        val detect = activity.supportFragmentManager.fragments.single() as ImageSearchDetectFragment
        detect.showImageSearchResult(redThing(), BoundingBoxLabel(Recognition(0, "", 1f, BoxRect(120f, 80f, 160f, 140f)),
            Matrix(), RectF()), RectF(120f, 80f, 280f, 220f))
        val list = { detect.childFragmentManager.fragments.singleOrNull()?.view?.findViewById<RecyclerView>(R.id.ymnc_similar_product_list) }
        idleMainLooperUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(list()!!.adapter!!.itemCount > 0)
    }

    /** A red thing on a light background, as the detect screen sends the picture and the detected box. */
    private fun redThing(): File {
        val picture = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 300) for (x in 0 until 400) picture.setRGB(x, y, if (x in 120..279 && y in 80..219) 0xc02020 else 0xf0f0f0)
        return File.createTempFile("query", ".jpg").apply { ImageIO.write(picture, "jpg", this) }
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
