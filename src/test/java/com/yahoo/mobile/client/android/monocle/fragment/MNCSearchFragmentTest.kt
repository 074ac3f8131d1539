package com.yahoo.mobile.client.android.monocle.fragment

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yahoo.mobile.client.android.monocle.catalogueProducts
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MNCSearchFragmentTest {

    private val server = LocalServer()

    @Before
    fun setUp() {
        server.start(0)
        setUpMonocle(server.url() + "/")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun keywordSearchShowsTheCataloguesProducts() {
        val gadgets = catalogueProducts().filter { it.get("merchantId").asString == "M2" }.map { it.get("title").asString }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(com.yahoo.hkdeals.R.style.AppTheme)
        controller.setup()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val conditionData = MNCSearchConditionData("gadgets").apply {
            category = MNCCategory.Builder().setId("C2").build()
        }
        activity.supportFragmentManager.beginTransaction()
            .add(container.id, MNCSearchFragment.newInstance(conditionData))
            .commitNow()
        idleMainLooperUntil { texts(container).contains(gadgets.first()) }

        assertTrue(texts(container).containsAll(gadgets))
    }
}
