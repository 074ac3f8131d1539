/*
 * Runs MNCDefaultSrpDataSource searches against a local server that serves the catalogue, and
 * compares the products returned with the catalogue entries the query should select. Each test
 * builds an MNCSearchConditionData, sometimes adding a sort, a price range, app criteria or a
 * source filter. It passes the data to load, which calls search. The data source reports through a
 * listener whose callbacks fill two locals while the main looper is idled. The server starts
 * before each test and stops after it; the failure test stops it early.
 */
package com.yahoo.mobile.client.android.monocle.network

import android.app.Application
import com.yahoo.mobile.client.android.monocle.catalogueProducts
import com.yahoo.mobile.client.android.monocle.criteria.MNCExtraCriteria
import com.yahoo.mobile.client.android.monocle.idleMainLooperUntil
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.setUpMonocle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MNCDefaultSrpDataSourceTest {

    private val server = LocalServer()

    /** The catalogue's products of the merchant "Kowloon Gadgets", all in category C2 "Shopping". */
    private val gadgets = catalogueProducts().filter { it.get("merchantId").asString == "M2" }

    /** A keyword search within a category, as the app's category pages make it. */
    private fun gadgetsSearch() = MNCSearchConditionData("gadgets").apply {
        category = MNCCategory.Builder().setId("C2").build()
    }

    @Before
    fun setUp() {
        server.start(0)
        setUpMonocle(server.url())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** The search's result, or the status code and message it failed with. */
    private fun search(conditionData: MNCSearchConditionData): Pair<MNCSearchResult?, String?> {
        var loaded: MNCSearchResult? = null
        var failure: String? = null
        MNCDefaultSrpDataSource().load(conditionData, object : IMNCSrpDataLoadedListener {
            override fun onSuccess(result: MNCSearchResult?) {
                loaded = result
            }

            override fun onFailure(statusCode: Int, message: String?) {
                failure = "$statusCode $message"
            }
        })
        // Either callback ends the wait. A success that passes a null result leaves both locals
        // null, so it does not end the wait.
        idleMainLooperUntil { loaded != null || failure != null }
        return loaded to failure
    }

    private fun load(conditionData: MNCSearchConditionData): MNCSearchResult {
        val (result, failure) = search(conditionData)
        // A failure becomes an error carrying its status and message, such as "search failed: 404
        // <message>". This lets each test use the result directly.
        return result ?: error("search failed: $failure")
    }

    @Test
    fun keywordSearchReturnsTheCataloguesProducts() {
        val result = load(gadgetsSearch())

        // The total must match, and so must the ids, titles, prices and sales volumes in the
        // catalogue's order for merchant M2. Sales volume is compared with the catalogue's
        // soldQuantity field.
        assertEquals(gadgets.size, result.total)
        assertEquals(gadgets.map { it.get("id").asString }, result.products.map { it.id })
        assertEquals(gadgets.map { it.get("title").asString }, result.products.map { it.title })
        assertEquals(gadgets.map { it.get("currentPrice").asDouble }, result.products.map { it.currentPrice })
        assertEquals(gadgets.map { it.get("soldQuantity").asInt }, result.products.map { it.salesVolume })
    }

    @Test
    fun sortAndPriceRangeChoicesReachTheQuery() {
        val conditionData = gadgetsSearch()
        conditionData.filterSet.setSort(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_price_asc))
        conditionData.filterSet.setPriceRange(MNCUiFilter.buildUiFilter { priceRange(200, 1000) })

        val result = load(conditionData)

        // The range is inclusive at both ends, so a product priced exactly 200 or 1000 must
        // appear. For example, prices 150, 999 and 200 give the ids for 200 then 999.
        val expected = gadgets.filter { it.get("currentPrice").asDouble in 200.0..1000.0 }
            .sortedBy { it.get("currentPrice").asDouble }
        assertEquals(expected.map { it.get("id").asString }, result.products.map { it.id })
    }

    @Test
    fun appSortCriteriaReplacesTheFilterSort() {
        val conditionData = gadgetsSearch()
        conditionData.filterSet.setSort(MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_price_asc))
        // The expected order is descending price. So this criterion must win over the ascending
        // filter sort set just before it.
        conditionData.extraCriteria = MNCExtraCriteria().apply { put("sort", "-price") }

        val result = load(conditionData)

        assertEquals(gadgets.sortedByDescending { it.get("currentPrice").asDouble }.map { it.get("id").asString },
            result.products.map { it.id })
    }

    @Test
    fun dealsAndStoreSourceFiltersListTheirOwnProducts() {
        // As the home slider's deals and store filters (NewsPager) search the whole catalogue.
        fun source(id: Int) = load(MNCSearchConditionData().apply {
            // There is no keyword and no category, so only the source-type filter narrows the
            // search. The expected list is every catalogue product with that property, in
            // catalogue order.
            filterSet.updateFilter(MNCUiFilter.Builder().setType(MNCUiFilter.Type.Type).setId(id).build())
        }).products.map { it.id }

        // groupBy keeps catalogue order within each property, and both assertions compare order as
        // well as content.
        val byProperty = catalogueProducts().groupBy({ it.get("property").asString }, { it.get("id").asString })
        assertEquals(byProperty["DEALS"], source(R.id.ymnc_filter_type_hksource_deals))
        assertEquals(byProperty["STORE"], source(R.id.ymnc_filter_type_hksource_store))
    }

    @Test
    fun searchWithoutAServerReportsAFailure() {
        // With the server stopped before the search, the data source must report through
        // onFailure, and the pair's result must stay null.
        server.stop()

        val (result, failure) = search(gadgetsSearch())

        assertNull(result)
        assertNotNull(failure)
    }
}
