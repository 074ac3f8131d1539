/*
 * Turns a search URL's query string into an MNCSearchConditionData for the app property given at
 * construction. parseConditionData is the single entry point: it parses the Uri once, then calls
 * one private parser per concern, each returning null or an empty list when its parameter is
 * absent, empty or malformed. Every parser reads through readParam, which first tries the
 * property's alias name for a parameter, falls back to the plain name, and then swaps the value
 * for its property-specific alias. Several parameters are bitmasks decoded against
 * property-specific maps of resource ids, and the property also decides which parsers produce
 * anything at all.
 */
package com.yahoo.mobile.client.android.monocle.deeplink

import android.net.Uri
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.criteria.Biding
import com.yahoo.mobile.client.android.monocle.criteria.ExtraFilter
import com.yahoo.mobile.client.android.monocle.criteria.Payment
import com.yahoo.mobile.client.android.monocle.criteria.Shipment
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import java.util.regex.Pattern

/*
    Parses the query parameters of a search url into search condition data.
    Parameter names and values may be aliased per app property.
     */
class SearchUrlParser(private val property: MNCAppProperty) {

    companion object {
        // props:auction,shopping,store
        private val propsPattern = Pattern.compile(";props:[\\w,]+;")
    }

    /**
     * Canonical parameter name to the name this property's URLs use instead; built once from the
     * constructor property, so one parser instance never changes its aliasing.
     */
    private val paramAliases: Map<String, String> =
        buildParamAliases(property)

    /**
     * Raw parameter value to the canonical value the parsers compare against, e.g. under Store a
     * value of -createtime becomes -ptime.
     */
    private val valueAliases: Map<String, String> =
        buildValueAliases(property)

    /**
     * Fills the condition data in a fixed order, and later writes win. Fields whose parameters
     * never appear keep whatever MNCSearchConditionData starts with.
     */
    fun parseConditionData(url: String): MNCSearchConditionData {
        val uri = Uri.parse(url)
        val searchConditionData = MNCSearchConditionData()
        val keyword = parseKeyword(uri)
        keyword?.also {
            if (it.isNotEmpty()) {
                searchConditionData.keyword = it
            }
        }
        val productIds = parseProductIds(uri)
        productIds?.also {
            // Assigned even when productIds is present but empty, in which case the list holds one
            // empty string.
            searchConditionData.productIds = it
        }
        val tag = parseHashtag(uri)
        tag?.also {
            if (it.isNotEmpty()) {
                // Overrides the keyword set above: p=shoes&ht=sale ends with keyword #sale.
                searchConditionData.keyword = "#$it"
            }
        }
        val cluster = parseCluster(uri)
        cluster?.also {
            if (it.isNotEmpty()) {
                searchConditionData.cluster = it
            }
        }
        val category = parseCategory(uri)
        category?.also {
            searchConditionData.category = it
        }
        val seller = parseSeller(uri)
        seller?.also {
            searchConditionData.seller = it
        }
        val gname = parseGname(uri)
        gname?.also {
            if (it.isNotEmpty()) {
                searchConditionData.gname = it
            }
        }
        // Runs after the non-filter fields and before any filterSet update, so every filter parsed
        // below is applied on top of whatever filter set this call leaves.
        searchConditionData.applyDefaultFilterSet()

        val sort = parseSort(uri)
        sort?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val atts = parseAttributeFilters(uri)
        if (atts.isNotEmpty()) {
            // Replaces the attribute list wholesale, and only when at least one flt token parsed;
            // otherwise the attributes already in the set stay.
            searchConditionData.filterSet.attributes = atts
        }
        val typeFilters = parseTypeFilters(uri)
        typeFilters.forEach {
            searchConditionData.filterSet.updateFilter(it)
        }
        val fastDelivery = parseFastDelivery(uri)
        fastDelivery?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val shipmentFilters = parseShipmentFilters(uri)
        shipmentFilters.forEach {
            searchConditionData.filterSet.updateFilter(it)
        }
        val paymentFilters = parsePaymentFilters(uri)
        paymentFilters.forEach {
            searchConditionData.filterSet.updateFilter(it)
        }
        val locationFilters = parseLocationFilters(uri)
        locationFilters.forEach {
            searchConditionData.filterSet.updateFilter(it)
        }
        val promotion = parsePromotion(uri)
        promotion?.also {
            searchConditionData.promotion = it
        }
        val auctionTypeFilter = parseAuctionTypes(uri)
        auctionTypeFilter?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val metroLocation = parseMetroLocation(uri)
        metroLocation?.also {
            searchConditionData.metroLocation = it
        }
        val bargain = parseBargain(uri)
        bargain?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val thirdPartyTypeFilters = parseThirdPartyPayTypes(uri)
        thirdPartyTypeFilters.forEach {
            searchConditionData.filterSet.updateFilter(it)
        }
        val eventPocket = parseEvent(uri)
        eventPocket?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val priceRangeFilter = parsePriceRange(uri)
        priceRangeFilter?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val hkShoppingSource = parseHkShoppingSource(uri)
        hkShoppingSource?.also {
            searchConditionData.filterSet.updateFilter(it)
        }
        val oneEcSources = parseOneEcSource(uri)
        oneEcSources.forEach { filter ->
            searchConditionData.filterSet.updateFilter(filter)
        }
        val refines = parseRefines(uri)
        refines.forEach { filter ->
            searchConditionData.filterSet.updateFilter(filter)
        }
        return searchConditionData
    }

    /**
     * Reads refine as a comma list of filter tokens; each known token becomes a filter carrying
     * only its resource id, and unknown tokens are dropped.
     */
    private fun parseRefines(uri: Uri): List<MNCUiFilter> {
        val refine = readParam(uri, "refine")
        if (refine.isNullOrEmpty()) {
            return emptyList()
        }
        // Several tokens can share one id, e.g. Payment.Cash and Payment.PayCash both resolve to
        // ymnc_filter_payment_cash; with mapOf a repeated key keeps its last entry.
        val map = mapOf(
            Shipment.Home.value to R.id.ymnc_filter_shipment_home,
            Shipment.Fast.value to R.id.ymnc_filter_shipment_fast,
            Shipment.Cvs.value to R.id.ymnc_filter_shipment_cvs,
            Shipment.Free.value to R.id.ymnc_filter_shipment_free,
            Shipment.Face.value to R.id.ymnc_filter_shipment_face,
            Shipment.International.value to R.id.ymnc_filter_shipment_intl,
            Shipment.Metro.value to R.id.ymnc_filter_shipment_metro,

            ExtraFilter.CondNew.value to R.id.ymnc_filter_type_cond_new,
            ExtraFilter.CondUsed.value to R.id.ymnc_filter_type_cond_used,
            ExtraFilter.NonBidding.value to R.id.ymnc_filter_type_non_bidding,

            Payment.Pockii.value to R.id.ymnc_filter_payment_pockii,
            Payment.Easy.value to R.id.ymnc_filter_payment_easy,
            Payment.Cash.value to R.id.ymnc_filter_payment_cash,
            Payment.Account.value to R.id.ymnc_filter_payment_account,
            Payment.Card.value to R.id.ymnc_filter_payment_card,
            Payment.Installment.value to R.id.ymnc_filter_payment_installment,
            Payment.Cup.value to R.id.ymnc_filter_payment_cup,
            Payment.FamilyMart.value to R.id.ymnc_filter_payment_family_mart,
            Payment.HiLife.value to R.id.ymnc_filter_payment_hilife,
            "pay_711" to R.id.ymnc_filter_payment_711_mart,
            Payment.PostOffice.value to R.id.ymnc_filter_payment_post_office,

            Biding.BuyNow.value to R.id.ymnc_filter_biding_buy_now,
            Biding.BidOne.value to R.id.ymnc_filter_biding_bid_one,
            Biding.BidRsrv.value to R.id.ymnc_filter_biding_bid_rsrv,

            Shipment.Ship.value to R.id.ymnc_filter_shipment_ship,
            Payment.PayCash.value to R.id.ymnc_filter_payment_cash,
            Payment.PayBank.value to R.id.ymnc_filter_payment_bank,
            Payment.PayShip.value to R.id.ymnc_filter_payment_ship
        )
        // Example: refine=a,event_event_tagging_x with a not in the map yields a single custom
        // filter whose value is event_event_tagging_x.
        return refine.split(',').mapNotNull { r ->
            val id = map[r]
            if (id != null) {
                MNCUiFilter.buildUiFilter {
                    this.id = id
                }
            } else if (r.startsWith("event_event_tagging_")) {
                // Event tags are not in the map, so the raw token is kept as the value of a custom
                // Refine filter.
                MNCUiFilter.buildUiFilter {
                    this.id = R.id.ymnc_filter_custom
                    this.value = r
                    this.customField = MNCUiFilter.CustomField.Refine
                }
            } else {
                null
            }
        }
    }

    /**
     * Decodes source filters from the props segment of flt, only for the Yahoo property; flt is
     * shared with parseAttributeFilters, which reads the same value.
     */
    private fun parseOneEcSource(uri: Uri): List<MNCUiFilter> {
        val flt = readParam(uri, "flt") ?: return emptyList()
        if (property != MNCAppProperty.Yahoo) {
            return emptyList()
        }
        val matcher = propsPattern.matcher(flt)
        val filters = mutableListOf<MNCUiFilter>()
        if (matcher.find()) {
            val matched = matcher.group(0)
            // Drops the 7-character ;props: prefix and the trailing semicolon:
            // ;props:auction,store; becomes auction,store.
            val propStr = matched.substring(7, matched.length - 1)
            // dropLastWhile removes trailing empty entries, so auction, counts as one source.
            val sources = propStr.split(',').dropLastWhile { it.isEmpty() }
            // Three or more listed sources yield no source filter at all; duplicates count toward
            // the limit, so auction,auction,store also yields none.
            if (sources.size >= 3) {
                return emptyList()
            }
            for (src in sources) {
                // Unrecognized source names are skipped without any filter.
                when (src) {
                    "auction" ->
                        filters += MNCUiFilter.buildUiFilter {
                            type = MNCUiFilter.Type.Source
                            id = R.id.ymnc_filter_source_auction
                        }
                    "shopping" ->
                        filters += MNCUiFilter.buildUiFilter {
                            type = MNCUiFilter.Type.Source
                            id = R.id.ymnc_filter_source_shopping
                        }
                    "store" ->
                        filters += MNCUiFilter.buildUiFilter {
                            type = MNCUiFilter.Type.Source
                            id = R.id.ymnc_filter_source_store
                        }
                }
            }
        }
        return filters
    }

    /**
     * Maps property=hkdeals or hkbrandstore to a Type filter, only when this parser belongs to
     * HkShopping; any other value gives null.
     */
    private fun parseHkShoppingSource(
        uri: Uri
    ): MNCUiFilter? {
        // This local shadows the field, which the next line reaches through this.property.
        val property = readParam(uri, "property")
        if (this.property != MNCAppProperty.HkShopping) return null
        return if (property.isNullOrEmpty()) {
            null
        } else when (property) {
            "hkdeals" ->
                MNCUiFilter.buildUiFilter {
                    type = MNCUiFilter.Type.Type
                    id = R.id.ymnc_filter_type_hksource_deals
                }
            "hkbrandstore" ->
                MNCUiFilter.buildUiFilter {
                    type = MNCUiFilter.Type.Type
                    id = R.id.ymnc_filter_type_hksource_store
                }
            else -> null
        }
    }

    /**
     * Builds one price-range filter from minp and maxp (min and max under Store). Values are
     * trimmed, and a side that is missing or not an integer falls back to the dialog initializer's
     * default. Example: minp= 100 with no maxp gives priceRange(100, defaultMaxPrice); minp=abc
     * with no maxp gives null.
     */
    private fun parsePriceRange(
        uri: Uri
    ): MNCUiFilter? {
        val minPrice = readParam(uri, "minp")?.trim()?.toIntOrNull()
        val maxPrice = readParam(uri, "maxp")?.trim()?.toIntOrNull()
        return if (minPrice != null || maxPrice != null) {
            val dialogFilter = property.filterManager.dialogInitializer
            MNCUiFilter.buildUiFilter {
                priceRange(
                    minPrice ?: dialogFilter.defaultMinPrice,
                    maxPrice ?: dialogFilter.defaultMaxPrice
                )
            }
        } else {
            null
        }
    }

    /**
     * Only the exact value 1 for evn adds the pockii-711 payment filter; any other value,
     * including an empty one, adds nothing.
     */
    private fun parseEvent(
        uri: Uri
    ): MNCUiFilter? {
        return if (("1" == readParam(uri, "evn"))) {
            MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Payment
                id = R.id.ymnc_filter_payment_pockii_711
            }
        } else {
            null
        }
    }

    /**
     * Decodes ptn as a bitmask, emitting a filter for each bit fully set: ptn=3 yields pockii and
     * easy, ptn=2 only easy, and ptn=0 or a non-integer yields none.
     */
    private fun parseThirdPartyPayTypes(
        uri: Uri
    ): List<MNCUiFilter> {
        val pay = readParam(uri, "ptn")
        if (pay.isNullOrEmpty()) {
            return listOf()
        }

        // pockii 1
        // easy 2
        val payInt: Int = pay.trim().toIntOrNull() ?: return emptyList()
        val map = mapOf(
            1 to R.id.ymnc_filter_payment_pockii,
            2 to R.id.ymnc_filter_payment_easy
        )
        return map.entries.mapNotNull { entry ->
            if ((payInt and entry.key) == (entry.key)) {
                MNCUiFilter.buildUiFilter {
                    type = MNCUiFilter.Type.ThirdPartyPayment
                    id = entry.value
                }
            } else {
                null
            }
        }
    }

    /**
     * Requires both a non-empty acu and bgn equal to 1. acu is also read by parseAuctionTypes, so
     * acu=1&bgn=1 adds both the non-bidding and the bargainable filters.
     */
    private fun parseBargain(uri: Uri): MNCUiFilter? {
        val acu = readParam(uri, "acu")
        val bgn = readParam(uri, "bgn")
        return if (!acu.isNullOrEmpty() && "1" == bgn) {
            MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Type
                id = R.id.ymnc_filter_type_bargainable
            }
        } else {
            null
        }
    }

    /**
     * Expects latlong as exactly two comma-separated doubles: 1.5,2.5 gives latitude 1.5 and
     * longitude 2.5, while three parts or a non-numeric part give null.
     */
    private fun parseMetroLocation(uri: Uri): MNCMetroLocation? {
        val latLng = readParam(uri, "latlong")
        if (latLng.isNullOrEmpty()) {
            return null
        }
        val values = latLng.split(',')
        if (values.size == 2) {
            val lat = values[0].toDoubleOrNull()
            val lng = values[1].toDoubleOrNull()
            if (lat != null && lng != null) {
                return MNCMetroLocation(null, null, lat, lng)
            }
        }
        return null
    }

    /**
     * acu selects at most one Type filter: 1 non-bidding, 2 biddable, 3 used condition; any other
     * value adds none.
     */
    private fun parseAuctionTypes(uri: Uri): MNCUiFilter? {
        return when (readParam(uri, "acu")) {
            "1" -> MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Type
                id = R.id.ymnc_filter_type_non_bidding
            }
            "2" -> MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Type
                id = R.id.ymnc_filter_type_biddable
            }
            "3" -> MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Type
                id = R.id.ymnc_filter_type_cond_used
            }
            else -> null
        }
    }

    /**
     * Wraps a non-empty promotionId in a promotion that carries only the id.
     */
    private fun parsePromotion(uri: Uri): MNCPromotion? {
        val pid = readParam(uri, "promotionId")
        return if (pid.isNullOrEmpty()) {
            null
        } else {
            MNCPromotion.buildPromotion {
                id = pid
            }
        }
    }

    /**
     * Every comma-separated entry of uloc0 becomes a location filter named after it. Empty entries
     * are kept, so a,,b yields three filters, one with an empty name.
     */
    private fun parseLocationFilters(
        uri: Uri
    ): List<MNCUiFilter> {
        val locations = readParam(uri, "uloc0")
        if (locations.isNullOrEmpty()) {
            return emptyList()
        }
        return locations.split(',').map {
            MNCUiFilter.buildUiFilter {
                id = R.id.ymnc_filter_location
                name = it
            }
        }
    }

    /**
     * Decodes pmt as a bitmask whose bit meanings depend on the property; properties other than
     * Auction and Store get an empty map and so no payment filters.
     */
    private fun parsePaymentFilters(
        uri: Uri
    ): List<MNCUiFilter> {
        val payment = readParam(uri, "pmt")
        if (payment.isNullOrEmpty()) {
            return listOf()
        }
        val paymentInt: Int = payment.trim().toIntOrNull() ?: return emptyList()
        val map: Map<Int, Int> = when (property) {
            MNCAppProperty.Auction -> {
                mapOf(
                    1 to R.id.ymnc_filter_payment_cash,
                    2 to R.id.ymnc_filter_payment_account,
                    4 to R.id.ymnc_filter_payment_card,
                    8 to R.id.ymnc_filter_payment_installment,
                    16 to R.id.ymnc_filter_payment_cup,
                    32 to R.id.ymnc_filter_payment_family_mart,
                    64 to R.id.ymnc_filter_payment_711_mart,
                    128 to R.id.ymnc_filter_payment_post_office
                )
            }
            MNCAppProperty.Store -> {
                mapOf(
                    1 to R.id.ymnc_filter_payment_zero_interest,
                    2 to R.id.ymnc_filter_payment_card,
                    4 to R.id.ymnc_filter_payment_store,
                    8 to R.id.ymnc_filter_payment_installment
                )
            }
            else -> {
                mapOf()
            }
        }
        // Filters come out in map insertion order, one per bit fully set: pmt=5 under Auction
        // yields cash (1) and card (4).
        return map.entries.mapNotNull { entry ->
            if ((paymentInt and entry.key) == (entry.key)) {
                MNCUiFilter.buildUiFilter {
                    type = MNCUiFilter.Type.Payment
                    id = entry.value
                }
            } else {
                null
            }
        }
    }

    /**
     * Decodes dlv as a property-specific bitmask, the same way the payment filters are decoded.
     */
    private fun parseShipmentFilters(
        uri: Uri
    ): List<MNCUiFilter> {
        val shipment = readParam(uri, "dlv")
        if (shipment.isNullOrEmpty()) {
            return listOf()
        }
        // 1 = hom
        // 2 = fst
        // 4 = cvs
        // auction
        // 1 = free
        // 2 = face
        // 4 = int
        val shipmentInt: Int = shipment.trim().toIntOrNull() ?: return emptyList()
        val map: Map<Int, Int> = when (property) {
            MNCAppProperty.Auction -> {
                mapOf(
                    1 to R.id.ymnc_filter_shipment_free,
                    2 to R.id.ymnc_filter_shipment_face,
                    4 to R.id.ymnc_filter_shipment_intl
                )
            }
            MNCAppProperty.Store -> {
                mapOf(
                    1 to R.id.ymnc_filter_shipment_711,
                    2 to R.id.ymnc_filter_shipment_family,
                    4 to R.id.ymnc_filter_shipment_hilife
                )
            }
            MNCAppProperty.Sas -> {
                mapOf(
                    1 to R.id.ymnc_filter_shipment_home,
                    2 to R.id.ymnc_filter_shipment_fast,
                    4 to R.id.ymnc_filter_shipment_cvs
                )
            }
            else -> {
                mapOf()
            }
        }
        // Example: dlv=6 under Sas sets bits 2 and 4, yielding fast and cvs shipment filters;
        // under a property with an empty map the result is empty.
        return map.entries.mapNotNull { entry ->
            if ((shipmentInt and entry.key) == (entry.key)) {
                MNCUiFilter.buildUiFilter {
                    type = MNCUiFilter.Type.Shipment
                    id = entry.value
                }
            } else {
                null
            }
        }
    }

    /**
     * Decodes its as a property-specific bitmask of Type filters; a non-integer value gives an
     * empty list.
     */
    private fun parseTypeFilters(
        uri: Uri
    ): List<MNCUiFilter> {
        val types = readParam(uri, "its")
        if (types.isNullOrEmpty()) {
            return listOf()
        }
        // store = 1 stock
        // store = 2 video
        // auction 1 = has image
        // auction 4 = new cond
        // auction 8 = used cond
        // auction 16 = no bid
        val typesInt: Int = types.trim().toIntOrNull() ?: return emptyList()
        val map: Map<Int, Int> = when (property) {
            MNCAppProperty.Auction -> {
                // Auction has no entry for bit 2, so its=2 yields nothing, while its=12 yields new
                // and used condition.
                mapOf(
                    1 to R.id.ymnc_filter_type_has_image,
                    4 to R.id.ymnc_filter_type_cond_new,
                    8 to R.id.ymnc_filter_type_cond_used,
                    16 to R.id.ymnc_filter_type_non_bidding
                )
            }
            MNCAppProperty.Store -> {
                mapOf(
                    1 to R.id.ymnc_filter_type_in_stock,
                    2 to R.id.ymnc_filter_type_ext_video
                )
            }
            else -> {
                mapOf()
            }
        }
        return map.entries.mapNotNull { entry ->
            if ((typesInt and entry.key) == (entry.key)) {
                MNCUiFilter.buildUiFilter {
                    type = MNCUiFilter.Type.Type
                    id = entry.value
                }
            } else {
                null
            }
        }
    }

    /**
     * Turns flt into attribute filters. Each comma token must split on underscore into exactly two
     * parts: color_red gives attribute color, name red and value color_red, while a_b_c or a token
     * without an underscore is dropped.
     */
    private fun parseAttributeFilters(
        uri: Uri
    ): List<MNCUiFilter> {
        val flt = readParam(uri, "flt")
        if (flt.isNullOrEmpty()) {
            return emptyList()
        }
        return flt.split(',').mapNotNull { keyValue ->
            val split = keyValue.split('_')
            if (split.size != 2) {
                return@mapNotNull null
            }
            val att = split[0]
            val value = split[1]
            MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Attribute
                id = R.id.ymnc_filter_attribute
                name = value
                this.value = "${att}_$value"
                attribute = att
            }
        }
    }

    /**
     * Maps the sort value, after value aliasing, to a sort filter id; an unknown value returns
     * null through the elvis below.
     */
    private fun parseSort(uri: Uri): MNCUiFilter? {
        val sort = readParam(uri, "sort")
        if (sort.isNullOrEmpty()) {
            return null
        }
        val sortFilterRes = when (sort) {
            "popular", "hot" -> when (property) {
                MNCAppProperty.Auction -> R.id.ymnc_filter_sort_popularity
                MNCAppProperty.Store -> R.id.ymnc_filter_sort_popularity_sc
                else -> null
            }
            "rel" -> R.id.ymnc_filter_sort_relevant
            "-rating" -> R.id.ymnc_filter_sort_product_rating
            "-rating_count" -> R.id.ymnc_filter_sort_product_rating_count
            "p" -> R.id.ymnc_filter_sort_price_asc
            "etime" -> R.id.ymnc_filter_sort_end_time
            "ptime" -> R.id.ymnc_filter_sort_publish_asc
            "distance" -> R.id.ymnc_filter_sort_distance_asc
            "curp" -> R.id.ymnc_filter_sort_current_price_asc
            // desc
            "-p" -> R.id.ymnc_filter_sort_price_desc
            "-curp" -> R.id.ymnc_filter_sort_current_price_desc
            "-ptime" -> R.id.ymnc_filter_sort_publish_desc
            "-sales" -> R.id.ymnc_filter_sort_sales
            "-tsales" -> R.id.ymnc_filter_sort_total_sales
            else -> null
        } ?: return null
        return MNCUiFilter.buildUiFilter {
            id = sortFilterRes
        }
    }

    /**
     * Only qt=fast adds the fast-shipment filter; it is applied separately from the dlv bitmask,
     * so both can ask for the same id.
     */
    private fun parseFastDelivery(uri: Uri): MNCUiFilter? {
        val qt = readParam(uri, "qt")
        return if (qt == "fast") {
            MNCUiFilter.buildUiFilter {
                type = MNCUiFilter.Type.Shipment
                id = R.id.ymnc_filter_shipment_fast
            }
        } else {
            null
        }
    }

    /**
     * An empty ht is treated as absent, the same as in parseGname and parseCluster.
     */
    private fun parseHashtag(uri: Uri): String? {
        val ht = readParam(uri, "ht")
        if (ht.isNullOrEmpty()) {
            return null
        }
        return ht
    }

    private fun parseGname(uri: Uri): String? {
        val gname = readParam(uri, "gname")
        if (gname.isNullOrEmpty()) {
            return null
        }
        return gname
    }

    /**
     * Splits productIds on commas without trimming or dropping blanks; an absent parameter gives
     * null, an empty one a list holding one empty string.
     */
    private fun parseProductIds(uri: Uri): List<String>? {
        val ids = readParam(uri, "productIds")
        return if (null != ids) {
            ids.split(",")
        } else {
            null
        }
    }

    /**
     * Returns p as read, possibly empty; under Store it comes from q through the parameter
     * aliases, and parseConditionData skips an empty keyword.
     */
    private fun parseKeyword(uri: Uri): String? {
        return readParam(uri, "p")
    }

    private fun parseCluster(uri: Uri): String? {
        val flc = readParam(uri, "flc")
        if (flc.isNullOrEmpty()) {
            return null
        }
        return flc
    }

    /**
     * Sas needs only a cid other than empty or 0. Every other property also needs clv to be a
     * non-zero integer, so cid=12 without clv gives no category there.
     */
    private fun parseCategory(uri: Uri): MNCCategory? {
        val catId = readParam(uri, "cid")
        val catLvl = readParam(uri, "clv")?.trim()?.toIntOrNull()
        return when (property) {
            MNCAppProperty.Sas -> {
                if (catId.isNullOrEmpty() || catId == "0") {
                    null
                } else {
                    MNCCategory.Builder().setId(catId).build()
                }
            }
            else -> {
                if (!catId.isNullOrEmpty() && catId != "0" && catLvl != null && catLvl != 0) {
                    MNCCategory.Builder().setId(catId).setLevel(catLvl).build()
                } else {
                    null
                }
            }
        }
    }

    /**
     * Takes the first non-empty of seller, stid and stids, in that order, as the seller id with an
     * empty name. Under Store, seller is read from sid, and stids is kept whole rather than split
     * on commas.
     */
    private fun parseSeller(uri: Uri): MNCSeller? {
        val sellerId = readParam(uri, "seller")
        if (!sellerId.isNullOrEmpty()) {
            return MNCSeller.buildSeller {
                id = sellerId
                name = ""
            }
        }
        val stId = readParam(uri, "stid")
        if (!stId.isNullOrEmpty()) {
            return MNCSeller.buildSeller {
                id = stId
                name = ""
            }
        }
        val stIds = readParam(uri, "stids")
        if (!stIds.isNullOrEmpty()) {
            return MNCSeller.buildSeller {
                id = stIds
                name = ""
            }
        }
        return null
    }

    /**
     * Tries the alias name first; an absent or empty aliased value falls back to the canonical
     * name. The non-empty result is then replaced by its value alias, whichever parameter is being
     * read. Example under Auction: s=endtime yields etime for key sort.
     */
    private fun readParam(uri: Uri, key: String): String? {
        val aliasKey = paramAliases[key]
        var param: String? = null
        if (!aliasKey.isNullOrEmpty()) param = uri.getQueryParameter(aliasKey)
        if (param.isNullOrEmpty()) {
            param = uri.getQueryParameter(key)
        }
        if (!param.isNullOrEmpty()) {
            val aliasValue = valueAliases[param]
            if (!aliasValue.isNullOrEmpty()) param = aliasValue
        }
        return param
    }

    /**
     * Value aliases apply to every parameter read through readParam; only Auction and Store define
     * any.
     */
    private fun buildValueAliases(
        property: MNCAppProperty
    ): Map<String, String> {
        return when (property) {
            MNCAppProperty.Auction ->
                mapOf(
                    "curprice" to "p",
                    "-curprice" to "-p",
                    "endtime" to "etime",
                    "-endtime" to "-etime",
                    "numbids" to "curp",
                    "-numbids" to "-curp"
                )
            MNCAppProperty.Store ->
                mapOf(
                    "price" to "p",
                    "-price" to "-p",
                    "-sc_salerank" to "popular",
                    "-createtime" to "-ptime"
                )
            else ->
                mapOf()
        }
    }

    /**
     * Auction renames only sort, while Store also renames the keyword, seller and both price
     * bounds; other properties read the canonical names directly.
     */
    private fun buildParamAliases(
        property: MNCAppProperty
    ): Map<String, String> {
        return when (property) {
            MNCAppProperty.Auction ->
                mapOf(
                    "sort" to "s"
                )
            MNCAppProperty.Store ->
                mapOf(
                    "p" to "q",
                    "seller" to "sid",
                    "sort" to "s",
                    "minp" to "min",
                    "maxp" to "max"
                )
            else ->
                mapOf()
        }
    }

}
