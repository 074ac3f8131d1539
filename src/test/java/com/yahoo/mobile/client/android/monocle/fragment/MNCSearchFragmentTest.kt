package com.yahoo.mobile.client.android.monocle.fragment

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.catalogueProducts
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.filtersection.PriceRangeFilterSectionLayout
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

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

    /** Opens the results fragment for "gadgets" in category C2; returns it with its container. */
    private fun showGadgets(): Pair<MNCSearchFragment, ViewGroup> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(com.yahoo.hkdeals.R.style.AppTheme)
        controller.setup()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val conditionData = MNCSearchConditionData("gadgets").apply {
            category = MNCCategory.Builder().setId("C2").build()
        }
        val fragment = MNCSearchFragment.newInstance(conditionData)
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        return fragment to container
    }

    /** Opens the filter dialog from the filter bar; returns the dialog's window view. */
    private fun openFilterDialog(fragment: MNCSearchFragment, container: ViewGroup): View {
        container.findViewById<View>(R.id.ymnc_filter_bar_filters).performClick()
        idleMainLooperUntil { fragment.childFragmentManager.fragments.any { it is MNCFilterDialogFragment } }
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<MNCFilterDialogFragment>().single()
        return dialog.dialog!!.window!!.decorView
    }

    private fun gadgetTitles(maxPrice: Double = Double.MAX_VALUE): List<String> = catalogueProducts()
        .filter { it.get("merchantId").asString == "M2" && it.get("currentPrice").asDouble <= maxPrice }
        .map { it.get("title").asString }

    @Test
    fun keywordSearchShowsTheCataloguesProducts() {
        val gadgets = gadgetTitles()
        val (_, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgets.first()) }

        assertTrue(texts(container).containsAll(gadgets))
    }

    @Test
    fun filterDialogsPriceRangeNarrowsTheResults() {
        val all = gadgetTitles()
        val cheap = gadgetTitles(maxPrice = 500.0)
        val (fragment, container) = showGadgets()
        idleMainLooperUntil { texts(container).containsAll(all) }

        val dialogView = openFilterDialog(fragment, container)
        val maxPrice = dialogView.findViewById<EditText>(R.id.ymnc_filter_pricerange_max_price)
        maxPrice.setText("500")
        maxPrice.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        dialogView.findViewById<View>(R.id.ymnc_filter_set_confirm).performClick()
        idleMainLooperUntil { !texts(container).contains(all.first { it !in cheap }) }

        val shown = texts(container)
        assertTrue(shown.containsAll(cheap))
        assertTrue(all.filter { it !in cheap }.none { it in shown })
    }

    @Test
    fun tapOnThePriceSectionsTitleOpensItsFields() {
        val (fragment, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        val dialogView = openFilterDialog(fragment, container)
        val minPrice = dialogView.findViewById<EditText>(R.id.ymnc_filter_pricerange_min_price)
        val section = generateSequence<View>(minPrice) { it.parent as? View }.first { it is PriceRangeFilterSectionLayout }
        val title = section.findViewById<View>(R.id.ymnc_filter_group_title)

        // A finger's tap on the title; it lay outside the header that opens the section, which had no height.
        val at = IntArray(2).also { title.getLocationInWindow(it) }
        val x = at[0] + title.width / 2f
        val y = at[1] + title.height / 2f
        val now = SystemClock.uptimeMillis()
        dialogView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        dialogView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertTrue(minPrice.isShown)
        assertTrue(minPrice.width > 0)
    }

    @Test
    fun pageCounterShowsWhileScrollingOnly() {
        val (_, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        val counter = container.findViewById<View>(R.id.ymnc_floating_pagination)
        // It was shown from the start, so it never faded in or out: it stayed, "4 / 4" even over an emptied list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, counter.visibility)

        container.findViewById<RecyclerView>(R.id.ymnc_srp_list).scrollBy(0, 50)
        assertEquals(View.VISIBLE, counter.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, counter.visibility)
    }
}
