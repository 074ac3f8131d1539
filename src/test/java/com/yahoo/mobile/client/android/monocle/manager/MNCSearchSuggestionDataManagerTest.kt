/*
 * Checks that suggestions fetched for the one-letter prefix "t" match the words in the catalogue
 * titles served by a local server. Before each test, setUp starts the server and points Monocle at
 * its URL; tearDown stops it afterwards. The listener stores the items in a local variable, and
 * the test waits with idleMainLooperUntil until that variable is set.
 */
package com.yahoo.mobile.client.android.monocle.manager

import android.app.Application
import com.yahoo.mobile.client.android.monocle.catalogueProducts
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MNCSearchSuggestionDataManagerTest {

    private val server = LocalServer()

    @Before
    fun setUp() {
        server.start(0)
        setUpMonocle(server.url())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun suggestionsForAPrefixAreTheCataloguesWords() {
        var suggestions: List<MNCSuggestionItemData>? = null
        MNCSearchSuggestionDataManager.fetchSuggestions("t", MNCSearchConditionData(),
            object : MNCSearchSuggestionDataManager.OnDataReadyListener {
                override fun onDataReady(keyword: String?, suggestionItems: List<MNCSuggestionItemData>) {
                    suggestions = suggestionItems
                }
            })
        idleMainLooperUntil { suggestions != null }

        // The expected list lowercases each title, splits it on single spaces, keeps the words
        // starting with "t" and drops duplicates at their first appearance. For example, titles
        // "Tea Tin" and "tea cup" give [tea, tin]. The assertion compares order as well as
        // content.
        val expected = catalogueProducts()
            .flatMap { it.get("title").asString.lowercase().split(" ") }
            .filter { it.startsWith("t") }
            .distinct()
        // This guards against a vacuous pass: if the catalogue had no "t" words, an empty
        // suggestion list would also match.
        assertTrue(expected.isNotEmpty())
        assertEquals(expected, suggestions!!.map { it.displayPrimaryText })
    }
}
