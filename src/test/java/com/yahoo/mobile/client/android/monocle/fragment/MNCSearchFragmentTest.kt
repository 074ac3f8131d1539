/*
 * Opens the search results fragment for a keyword and a category in a themed activity, with the
 * SDK pointed at a LocalServer started before each test. The tests check the results, the filters,
 * the filter dialog's layout and the page counter. Results are read as the texts of all TextViews
 * under the container and compared with catalogue titles filtered by merchant M2 and by price.
 * Interaction goes through tap and through key events from the virtual keyboard's character map.
 * Every wait spins the main looper until the expected texts appear or vanish.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.app.Application
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.hkdeals.Finger.tap
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.catalogueProducts
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.RangeSeekBarInt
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

    /**
     * JUnit makes a new instance for each test, so each test has its own server.
     */
    private val server = LocalServer()

    @Before
    fun setUp() {
        server.start(0)
        // The server is started first so that its URL carries the chosen port; a trailing slash is
        // added to form the host.
        setUpMonocle(server.url() + "/")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Collects text depth first, in child order. Views that are neither text nor groups give
     * nothing, so images are skipped, while fields and buttons count as text.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the view itself and then all its descendants, depth first; the tests use it to find
     * radio buttons by their label.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Opens the results fragment for "gadgets" in category C2; returns it with its container. */
    private fun showGadgets(): Pair<MNCSearchFragment, ViewGroup> {
        // The theme goes on while the activity is still uncreated, before setup().
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(com.yahoo.hkdeals.R.style.AppTheme)
        controller.setup()
        // A generated id gives the container a unique id that the fragment transaction can target.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val conditionData = MNCSearchConditionData("gadgets").apply {
            // The tests expect this search to list the catalogue's merchant M2 products, which are
            // the ones gadgetTitles picks.
            category = MNCCategory.Builder().setId("C2").build()
        }
        val fragment = MNCSearchFragment.newInstance(conditionData)
        // commitNow puts the fragment's views in the container before the call returns.
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        return fragment to container
    }

    /** Taps the field, then types the text on the keyboard. */
    private fun type(field: View, text: String) {
        // The tap first gives the field focus, so the key events sent to the root view reach it.
        tap(field)
        // getEvents turns each character, a newline included, into the down and up key events a
        // virtual keyboard would send.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()).forEach { field.rootView.dispatchKeyEvent(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the filter dialog from the filter bar; returns the dialog's window view. */
    private fun openFilterDialog(fragment: MNCSearchFragment, container: ViewGroup): View {
        tap(container.findViewById(R.id.ymnc_filter_bar_filters))
        // The dialog is a child fragment of the search fragment; this waits until it is attached.
        idleMainLooperUntil { fragment.childFragmentManager.fragments.any { it is MNCFilterDialogFragment } }
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<MNCFilterDialogFragment>().single()
        // The decor view of the dialog's window is the root that holds all its fields.
        return dialog.dialog!!.window!!.decorView
    }

    /** Taps the price range section's title, which opens its fields. */
    private fun openPriceSection(dialogView: View) {
        val minPrice = dialogView.findViewById<View>(R.id.ymnc_filter_pricerange_min_price)
        // Walks up from the min price field to its section layout, so the title tapped is this
        // section's and not another group's with the same id.
        val section = generateSequence(minPrice) { it.parent as? View }.first { it is PriceRangeFilterSectionLayout }
        tap(section.findViewById(R.id.ymnc_filter_group_title))
    }

    /**
     * Returns the titles of merchant M2's catalogue products whose current price lies in the
     * closed range, in file order; with the defaults, that is all of them. For example, the range
     * 200 to 1000 keeps products at 200, 500 and 1000 but drops one at 1500.
     */
    private fun gadgetTitles(minPrice: Double = 0.0, maxPrice: Double = Double.MAX_VALUE): List<String> = catalogueProducts()
        .filter { it.get("merchantId").asString == "M2" && it.get("currentPrice").asDouble in minPrice..maxPrice }
        .map { it.get("title").asString }

    @Test
    fun keywordSearchShowsTheCataloguesProducts() {
        val gadgets = gadgetTitles()
        val (_, container) = showGadgets()
        // Waits for the first title only, then requires every other one to be shown as well.
        idleMainLooperUntil { texts(container).contains(gadgets.first()) }

        assertTrue(texts(container).containsAll(gadgets))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where both price fields show unscrolled
    fun filterDialogsPriceRangeNarrowsTheResultsAndClearAllBringsThemBack() {
        val all = gadgetTitles()
        // The titles expected after filtering from 200 to 1000, both ends included.
        val inRange = gadgetTitles(200.0, 1000.0)
        val (fragment, container) = showGadgets()
        // All titles must show before the dialog opens, so the later comparisons start from the
        // full list.
        idleMainLooperUntil { texts(container).containsAll(all) }

        var dialogView = openFilterDialog(fragment, container)
        openPriceSection(dialogView)
        // The seek bar shows whether each typed value reached the filter.
        val bar = dialogView.findViewById<RangeSeekBarInt>(R.id.ymnc_filter_pricerange_seekbar)
        // The keyboard's Enter put a new line into the (multi-line) min field instead of setting the bar's min.
        type(dialogView.findViewById(R.id.ymnc_filter_pricerange_min_price), "200\n")
        assertEquals(200, bar.selectedMinValue)
        type(dialogView.findViewById(R.id.ymnc_filter_pricerange_max_price), "1000\n")
        assertEquals(1000, bar.selectedMaxValue)
        // Confirming applies both limits to the search.
        tap(dialogView.findViewById(R.id.ymnc_filter_set_confirm))
        // Waits until the first out-of-range title disappears. all.first needs at least one
        // catalogue product outside 200 to 1000 for this wait to have a target.
        idleMainLooperUntil { !texts(container).contains(all.first { it !in inRange }) }
        val shown = texts(container)
        assertTrue(shown.containsAll(inRange))
        // No title outside the range may remain anywhere on screen.
        assertTrue(all.filter { it !in inRange }.none { it in shown })

        // Reopened through the bar. single() in the helper requires exactly one dialog fragment to
        // be attached, so the first dialog must be gone by now.
        dialogView = openFilterDialog(fragment, container)
        // Clearing all and then confirming must bring back the full result list.
        tap(dialogView.findViewById(R.id.ymnc_filter_clear_all))
        tap(dialogView.findViewById(R.id.ymnc_filter_set_confirm))
        idleMainLooperUntil { texts(container).containsAll(all) }
        assertTrue(texts(container).containsAll(all))
    }

    @Test
    fun tappingTheCheckedTypeAgainKeepsItsFilter() {
        val (fragment, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        val dialogView = openFilterDialog(fragment, container)
        // A lambda, so the button is looked up again at each tap rather than held.
        val deals = { views(dialogView).filterIsInstance<RadioButton>().first { it.text.toString() == "優惠" } }

        // The second tap on the still checked 優惠 (deals) dropped the filter: the store's gadgets came back.
        tap(deals())
        // A radio button that is already checked stays checked when tapped, so the deals filter
        // must still apply after this second tap.
        tap(deals())
        tap(dialogView.findViewById(R.id.ymnc_filter_set_confirm))
        // With the filter on, none of the merchant's gadgets may show.
        idleMainLooperUntil { gadgetTitles().none { it in texts(container) } }
        assertTrue(gadgetTitles().none { it in texts(container) })
    }

    @Test
    fun filterBarStillForwardsItsFiltersAfterItIsReattached() {
        val (fragment, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        // As a page swap takes the bar out of the window and puts it back; it dropped its listeners.
        val bar = fragment.filterBar
        // Keeping the index puts the bar back in the same place among its siblings.
        val parent = bar.parent as ViewGroup
        val index = parent.indexOfChild(bar)
        // Removing the bar and adding it again detaches it from the window and then attaches it
        // once more.
        parent.removeView(bar)
        parent.addView(bar, index)
        val dialogView = openFilterDialog(fragment, container)

        // After reattaching, the same deals filter must still hide the merchant's gadgets.
        tap(views(dialogView).filterIsInstance<RadioButton>().first { it.text.toString() == "優惠" })
        tap(dialogView.findViewById(R.id.ymnc_filter_set_confirm))
        idleMainLooperUntil { gadgetTitles().none { it in texts(container) } }
        assertTrue(gadgetTitles().none { it in texts(container) })
    }

    @Test
    fun filterDialogReadsTopToBottomAndItsButtonsShowTheirWords() {
        val (fragment, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        val dialogView = openFilterDialog(fragment, container)
        openPriceSection(dialogView)

        // The toolbar sat at the bottom, under blank buttons, and the max field came before the min field.
        val views = listOf(R.id.ymnc_filter_toolbar, R.id.ymnc_filter_pricerange_min_price,
            R.id.ymnc_filter_pricerange_max_price, R.id.ymnc_filter_clear_all).map { dialogView.findViewById<View>(it) }
        // Takes the y coordinate of each view's top in the window; getLocationInWindow writes x
        // and then y into the array.
        val tops = views.map { IntArray(2).also { at -> it.getLocationInWindow(at) }[1] }
        // Sorted tops mean the toolbar, min field, max field and clear-all button run in that
        // order from top to bottom; equal tops also pass.
        assertEquals(tops.sorted(), tops)
        // The toolbar must contain the filter title string.
        assertTrue(texts(views[0]).contains(dialogView.context.getString(R.string.ymnc_filter_title)))
        // Both buttons must show their labels, clear-all first and then confirm.
        assertEquals(listOf("清除篩選條件", "確定"), listOf(R.id.ymnc_filter_clear_all, R.id.ymnc_filter_set_confirm)
            .map { dialogView.findViewById<Button>(it).text.toString() })
    }

    @Test
    fun tapOnThePriceSectionsTitleOpensItsFields() {
        val (fragment, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        val dialogView = openFilterDialog(fragment, container)
        // Looked up before the section opens; the field is already in the view tree while its
        // section is closed.
        val minPrice = dialogView.findViewById<EditText>(R.id.ymnc_filter_pricerange_min_price)

        // A finger's tap on the title; it lay outside the header that opens the section, which had no height.
        openPriceSection(dialogView)

        // isShown needs the field and every ancestor to be visible, and a positive width shows
        // that it has been laid out.
        assertTrue(minPrice.isShown)
        assertTrue(minPrice.width > 0)
    }

    @Test
    fun pageCounterShowsWhileScrollingOnly() {
        val (_, container) = showGadgets()
        idleMainLooperUntil { texts(container).contains(gadgetTitles().first()) }
        // The floating pagination counter over the results list.
        val counter = container.findViewById<View>(R.id.ymnc_floating_pagination)
        // It was shown from the start, so it never faded in or out: it stayed, "4 / 4" even over an emptied list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After three seconds of looper time with no scroll, the counter must be hidden.
        assertEquals(View.GONE, counter.visibility)

        // Scrolling by 50 pixels shows the counter at once.
        container.findViewById<RecyclerView>(R.id.ymnc_srp_list).scrollBy(0, 50)
        assertEquals(View.VISIBLE, counter.visibility)
        // idleFor advances the looper's clock as well as running its tasks, so three seconds pass
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three quiet seconds after the scroll, the counter is hidden again.
        assertEquals(View.GONE, counter.visibility)
    }
}
