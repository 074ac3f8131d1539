/*
 * Builds the search criteria for a product search. build first copies the shared fields onto one
 * UtherCriteria: keyword, attribute filters, category, barcode, paging, format, promotion, product
 * ids and space id. A nested builder picked by the app property then creates a fresh criteria and
 * fills it from the filter set, seller and category. It also decides the ad and backfill flags,
 * and the result is folded in with +=. Extra criteria from the condition data are applied last, so
 * they can override anything set before; unsupported properties make build throw
 * IllegalStateException.
 */
package com.yahoo.mobile.client.android.monocle.criteria.uther

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv
import com.yahoo.mobile.client.android.monocle.criteria.Sort
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress
import com.yahoo.mobile.client.android.monocle.criteria.MNCFieldValue
import com.yahoo.mobile.client.android.monocle.criteria.MNCSetOption
import com.yahoo.mobile.client.android.monocle.criteria.Order
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.StringUtils

internal class ProductUtherCriteriaBuilder(
        private val property: MNCAppProperty,
        private val conditionData: MNCSearchConditionData,
        private val hostEnv: MNCUtherHostEnv) {

    /**
     * Shared by every step of build and mutated in place, so build is meant to run once per
     * builder.
     */
    private val criteria = UtherCriteria()

    fun build(): UtherCriteria {
        criteria.apply {
            applySearchableKeyword(conditionData)
            applyAttributeFilters(conditionData)
            applyCategory(conditionData)
            applyNddGroupId(conditionData)
            applyBarcode(conditionData)
            applyGname(conditionData)
            applyPaging(conditionData)
            applyFormat()
            applyPromotion(conditionData)
            applyProductIds(conditionData)
            applySpaceId(conditionData)
        }

        when (property) {
            MNCAppProperty.Sas -> criteria += SasCriteriaBuilder(hostEnv, conditionData).build()
            MNCAppProperty.Store -> criteria += StoreCriteriaBuilder(conditionData).build()
            MNCAppProperty.Auction -> criteria += AuctionCriteriaBuilder(conditionData).build()
            MNCAppProperty.HkAuction -> criteria += HkAuctionCriteriaBuilder(conditionData).build()
            MNCAppProperty.HkShopping -> criteria += HkShoppingCriteriaBuilder(conditionData).build()
            else -> error(("Uther not yet supported ${property.name}"))
        }

        // Runs after the property merge, so caller-supplied extras take precedence; it returns the
        // same criteria instance.
        return criteria.applyExtraCriteria(conditionData)
    }

    class StoreCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {

            // Fills sort, rank, refine, price, rating and location on this sub-criteria; the sort
            // checks below read the sort it set.
            applyFilterSet(MNCAppProperty.Store, conditionData)

            val noSeller = conditionData.seller == null
            var isRelevantSearch = false

            conditionData.seller?.apply {
                // A comma-separated seller id such as "12,34" goes to stids, and a single id goes
                // to stid.
                val multiple = id.split(",").size > 1
                if (multiple) {
                    stids = id
                } else {
                    stid = id
                }
                storeDD = 0
                storeSearch = 1
                storeCategoryGroupQueried = 1
            } ?: run {
                storeDD = 1
            }

            // Seller-defined categories are skipped by applyCategory and land here as the store
            // category id and level.
            conditionData.category?.apply {
                if (isSellerDefined) {
                    stcid = id
                    stclv = level
                }
            }

            if (noSeller) {
                // storeDDHits is 10 either way; only isRelevantSearch depends on whether the sort
                // contains the relevant sort value.
                if (sort?.contains(Sort.Relevant.value) == true) {
                    storeDDHits = 10
                    isRelevantSearch = true
                } else {
                    storeDDHits = 10
                    isRelevantSearch = false
                }
            }

            // Shortens the price key after the relevance check, so "-price" becomes "-p".
            sort = sort?.replace("price", "p")

            // Ads are shown only for a relevance-sorted search with no seller and no barcode.
            var displayAd = isRelevantSearch

            if (!conditionData.barCode.isNullOrEmpty()) {
                displayAd = false
            }

            if (conditionData.seller != null) {
                displayAd = false
            }

            // Backfill needs both no seller and a backfill setting other than disabled; it feeds
            // the search chain choice together with the ad flag.
            var backfillEnabled = noSeller

            if (conditionData.backfill == MNCSearchConditionData.BACKFILL_TYPE_DISABLE) {
                backfillEnabled = false
            }

            enabled_ad = if (displayAd) 1 else 0

            searchChain = UtherSearchChain.Store.getValue(backfillEnabled, displayAd)
        }
    }

    class AuctionCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            applyFilterSet(MNCAppProperty.Auction, conditionData)

            val noSeller = conditionData.seller == null
            conditionData.seller?.apply {
                sellers = id
                storeSearch = 1
                isdedup = 0
                storeDD = 0
            } ?: run {
                storeDD = 1
                storeDDHits = 10
            }

            conditionData.category?.apply {
                if (isSellerDefined) {
                    store_category = id
                }
            }

            // A relevance sort replaces any rank that applyFilterSet took from the filter set with
            // a fixed rank name.
            if (sort?.contains(Sort.Relevant.value) == true) {
                rw_vespa = "MLRCLICKV3spam"
            }

            // With no sort selected, this one rank value implies a relevance sort.
            if (sort == null && rw_vespa == "MLRAUCPOPV2") {
                sort = Sort.Relevant.value
            }

            if (conditionData.seller == null) {
                isdedup = 1
            }

            // Appends the two exclusions to any refine values, so "a,b" becomes
            // "a,b,-prop_2,-prop_3"; an empty refine from applyFilterSet gives the exclusions
            // alone.
            refine = if (refine?.isNotEmpty() == true) "${refine},-prop_2,-prop_3" else "-prop_2,-prop_3"

            conditionData.metroLocation?.apply {
                // latlong is set only when the metro express filter is on and both latitude and
                // longitude are non-null.
                if (conditionData.isFilterByMetroExpress) {
                    latitude?.let { lat ->
                        longitude?.let { lon ->
                            latlong = "$lat,$lon"
                        }
                    }
                }
            }

            // Despite its name, true here enables ads: enabled_ad becomes 1 and the search chain
            // is chosen with ads.
            var noAixBid = noSeller
            // Disable adBidding if triggered by barcode lookup
            if (!conditionData.barCode.isNullOrEmpty()) {
                noAixBid = false
            }
            // Disable adBidding if triggered from store page listing
            if (conditionData.seller != null) {
                noAixBid = false
            }

            // Same backfill rule as the Store builder: no seller, and backfill not explicitly
            // disabled.
            var useBackfill = noSeller

            if (conditionData.backfill == MNCSearchConditionData.BACKFILL_TYPE_DISABLE) {
                useBackfill = false
            }

            enabled_ad = if (noAixBid) 1 else 0

            searchChain = UtherSearchChain.Auction.getValue(useBackfill, noAixBid)
        }
    }

    class HkAuctionCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            applyFilterSet(MNCAppProperty.HkAuction, conditionData)

            val noSeller = conditionData.seller == null
            // Unlike Auction, HkAuction never sets storeDD or storeDDHits for either case.
            conditionData.seller?.apply {
                sellers = id
                storeSearch = 1
                isdedup = 0
            }

            conditionData.category?.apply {
                if (isSellerDefined) {
                    store_category = id
                }
            }

            if (conditionData.seller == null) {
                isdedup = 1
            }

            // Appends the HK exclusions the same way Auction does, e.g. "x" becomes
            // "x,-hkdeals,-hkstore".
            refine = if (refine?.isNotEmpty() == true) "${refine},-hkdeals,-hkstore" else "-hkdeals,-hkstore"

            var noAixBid = noSeller
            // Disable adBidding if triggered by barcode lookup
            if (!conditionData.barCode.isNullOrEmpty()) {
                noAixBid = false
            }
            // Disable adBidding if triggered from store page listing
            if (conditionData.seller != null) {
                noAixBid = false
            }

            var useBackfill = noSeller

            if (conditionData.backfill == MNCSearchConditionData.BACKFILL_TYPE_DISABLE) {
                useBackfill = false
            }
            enabled_ad = if (noAixBid) 1 else 0

            searchChain = UtherSearchChain.HkAuction.getValue(useBackfill, noAixBid)
        }
    }

    class HkShoppingCriteriaBuilder(
            private val conditionData: MNCSearchConditionData) {
        private val criteria = UtherCriteria()

        fun build() = criteria.apply {

            applyFilterSet(MNCAppProperty.HkShopping, conditionData)

            // The seller id goes to merchant_id, and no store-search flags are set for this
            // property.
            conditionData.seller?.apply {
                merchant_id = id
            }

            conditionData.category?.apply {
                if (isSellerDefined) {
                    cust_cid = id
                }
            }

            // Starts true rather than from the seller check, but the seller test below still turns
            // ads off when a seller is given.
            var noAixBid = true

            // Disable adBidding if triggered by barcode lookup
            if (!conditionData.barCode.isNullOrEmpty()) {
                noAixBid = false
            }
            // Disable adBidding if triggered from seller page listing
            if (conditionData.seller != null) {
                noAixBid = false
            }

            var useBackfill = conditionData.seller == null

            if (conditionData.backfill == MNCSearchConditionData.BACKFILL_TYPE_DISABLE) {
                useBackfill = false
            }

            enabled_ad = if (noAixBid) 1 else 0

            searchChain = UtherSearchChain.HkShopping.getValue(useBackfill, noAixBid)
        }
    }

    class SasCriteriaBuilder(
            private val hostEnv: MNCUtherHostEnv,
            private val conditionData: MNCSearchConditionData) {

        private val criteria = UtherCriteria()

        fun build() = criteria.apply {
            // Set before applyFilterSet; those fields are not written by it, so they survive.
            property = "sas"
            searchTarget = "ecItem"

            applyFilterSet(MNCAppProperty.Sas, conditionData)

            // promotionIds on this sub-criteria is a field separate from the promotionId that
            // applyPromotion set on the outer criteria.
            conditionData.promotion?.also {
                promotionIds = it.id
            }

            applyCluster(conditionData)

            // Assigned even when there is no campaign, so campaign_ids may be null.
            campaign_ids = conditionData.campaign?.id

            conditionData.seller?.apply {
                // A seller that is neither Sas nor Shopping still gets storeDD, storeIds and
                // category, but no store-search flag.
                if (isSas) {
                    storeSearch = 1
                } else if (isShopping) {
                    shoppingStoreSearch = 1
                    storeSearch = 1
                }
                storeDD = 0
                storeIds = id
                // Only when a seller is present does the category become the store category; the
                // level is passed through toInt so it is sent in integer form.
                conditionData.category?.apply {
                    storeCid = id
                    storeClv = level?.toInt()?.toString()
                }
            } ?: run {
                storeDD = 1
                storeDDHits = 10
            }

            // Sas sends backfill as a numeric flag, 1 only without a seller, and does not read the
            // backfill setting or pick a search chain.
            backfillEnabled = if (conditionData.seller == null) 1 else 0
            if (hostEnv == MNCUtherHostEnv.Staging) {
                testStoreIncluded = 1
            }
        }
    }
}

internal fun UtherCriteria.applyAttributeFilters(data: MNCSearchConditionData) {
    // Joins the attribute filter values with commas; no attributes gives an empty string.
    this.flt = data.filterSet.attributes.joinToString(",") { it.value }
}

internal fun UtherCriteria.applyFormat() {
    this.format = "json"
}

internal fun UtherCriteria.applyBarcode(data: MNCSearchConditionData) {
    val barcode = data.barCode
    if (barcode != null) {
        this.barcode = if (barcode.isNotEmpty()) barcode else null
    }
}

internal fun UtherCriteria.applyCategory(data: MNCSearchConditionData) {
    // Defaults to "0" for no category; a seller-defined category also keeps "0" and is handled by
    // the property builders instead.
    this.cid = "0"
    val category = data.category
    if (category != null && category.isSellerDefined.not()) {
        this.clv = category.level
        this.cid = category.id
        // An empty cidPath leaves any existing cidPath unchanged.
        if (category.cidPath.isNotEmpty()) {
            this.cidPath = category.cidPath
        }
    }
}

/**
 * A cluster on the condition data wins outright; an empty one clears flc and also skips the
 * filter-set cluster.
 */
internal fun UtherCriteria.applyCluster(data: MNCSearchConditionData) {
    val cluster = data.cluster
    if (cluster != null) {
        this.flc = if (cluster.isNotEmpty()) cluster else null
        return
    }
    val filterCluster = data.filterSet.cluster
    if (filterCluster != null) {
        this.flc = filterCluster.value
    }
}

internal fun UtherCriteria.applyExtraCriteria(data: MNCSearchConditionData): UtherCriteria {
    val extraCriteria = data.extraCriteria
    if (extraCriteria != null) {
        for (key in extraCriteria.keySet()) {
            // Int values become decimal text, Booleans become "1" or "0", and Strings are used as
            // given; any other type throws IllegalStateException.
            when (val value = extraCriteria[key]) {
                is Int -> this[key] = value.toString()
                is Boolean -> this[key] = if (value) "1" else "0"
                is String -> this[key] = value
                is MNCFieldValue -> {
                    // Replace overwrites the key; Merge appends after the current value with a
                    // comma; other options leave the key unchanged.
                    when (value.option) {
                        MNCSetOption.Replace -> this[key] = value.value
                        MNCSetOption.Merge -> this[key] = "${this[key]},${value.value}"
                        else -> {}
                    }
                }
                else -> error("Unsupported type of value '${value!!::class.java.simpleName}' from ${extraCriteria::class.java.simpleName}")
            }
        }
    }
    return this
}

internal fun UtherCriteria.applyGname(data: MNCSearchConditionData) {
    val gname = data.gname
    // A null barcode-style value leaves the field untouched, while an empty one clears it to null;
    // applyBarcode follows the same rule.
    if (gname != null) {
        this.gname = if (gname.isNotEmpty()) gname else null
    }
}

internal fun UtherCriteria.applyNddGroupId(data: MNCSearchConditionData) {
    val nddGroupId = data.nddGroupId
    if (nddGroupId != null) {
        // Only the presence of a group id is signalled: qt becomes "nddid" and the id itself is
        // not copied.
        this.qt = if (nddGroupId.isNotEmpty()) "nddid" else null
    }
}

internal fun UtherCriteria.applySearchableKeyword(data: MNCSearchConditionData) {
    this.p = data.searchableKeyword
}

internal fun UtherCriteria.applyProductIds(data: MNCSearchConditionData) {
    // Product ids are joined into one string by StringUtils.
    this.productIds = StringUtils.getStringWithComma(data.productIds)
}

internal fun UtherCriteria.applyPromotion(data: MNCSearchConditionData) {
    val promotion = data.promotion
    if (promotion != null) {
        this.promotionId = promotion.id
    }
}

/**
 * Shared by all product property builders: it turns the selected UI filters into sort, rank,
 * refine, price, rating and location fields on the given criteria.
 */
internal fun UtherCriteria.applyFilterSet(appProperty: MNCAppProperty, data: MNCSearchConditionData) {
    val filterSet = data.filterSet
    var sort = ""
    var order = ""
    var rank = ""
    // The last sort entry carrying each of sort, order and rank wins for that key independently.
    filterSet.sorts.forEach {
        val sortParams = FilterConfigUtils.getSort(it.id)
        val sortValue = sortParams["sort"]
        if (sortValue != null) {
            sort = sortValue.value
        }
        val sortOrder = sortParams["order"]
        if (sortOrder != null) {
            order = (if (sortOrder == Order.Desc) "-" else "")
        }
        val sortRank = sortParams["rank"]
        if (sortRank != null) {
            rank = sortRank.value
        }
    }

    // Set sort
    if (sort.isNotEmpty()) {
        // The order prefix is "-" for descending, e.g. "-" + "price" gives "-price"; an order
        // without a sort is dropped.
        this.sort = order + sort
    }

    // Set rank
    if (rank.isNotEmpty()) {
        this.rw_vespa = rank
    }

    // set refine
    val values = mutableListOf<String>()
    values += collectFilterValues(filterSet)

    // Check if promotion tag filter is selected from custom filter.
    filterSet.customs.find { it.customField == MNCUiFilter.CustomField.PromotionTag }?.let { promotionTag ->
        this.promotionTag = promotionTag.value
        values.remove(promotionTag.value)
    }

    // set refine
    this.refine = values.joinToString(",")

    // Set priceRange
    filterSet.priceRange?.let { priceRange ->
        val minPrice = priceRange.minPrice
        val maxPrice = priceRange.maxPrice
        // Zero or negative bounds mean no bound. A max at or above the property default also
        // counts as unbounded: with a default of 1000, a max of 1000 sends no maxp.
        this.minp = if (minPrice > 0) minPrice else null
        this.maxp = if (maxPrice > 0 && maxPrice < appProperty.getDefaultMaxPrice()) maxPrice else null
    }

    // Set sellerRating
    filterSet.sellerRatings.firstOrNull()?.let { sellerRating ->
        val minRating = sellerRating.minRating
        val maxRating = sellerRating.maxRating
        this.minr = if (minRating > 0) minRating else null
        this.maxr = if (maxRating > 0) maxRating else null
    }

    // Set locations
    this.uloc0 = filterSet.locations.joinToString(",") { it.value }
}

/**
 * Maps each filter group to its request values in a fixed order; ids with no configured mapping
 * are dropped, while custom and source filters use their values directly.
 */
private fun collectFilterValues(set: MNCUiFilterSet): List<String> {
    val shipments = set.shipments.mapNotNull { FilterConfigUtils.getShipment(it.id)?.value }
    val payments = set.payments.mapNotNull { FilterConfigUtils.getPayment(it.id)?.value }
    val thirdPartyPayments = set.thirdPartyPayments.mapNotNull { FilterConfigUtils.getThirdPartyPay(it.id)?.value }
    val types = set.types.mapNotNull { FilterConfigUtils.getExtraFilter(it.id)?.value }
    val customs = set.customs.map { it.value }
    val sources = set.sources.map { it.value }
    val bidingFilters = set.bidingFilters.mapNotNull { FilterConfigUtils.getBidingFilter(it.id)?.value }
    return shipments + payments + thirdPartyPayments + types + customs + sources + bidingFilters
}

/**
 * The upper price bound above which no maxp is sent, read from the property's filter dialog setup.
 */
private fun MNCAppProperty.getDefaultMaxPrice(): Int = filterManager.dialogInitializer.defaultMaxPrice
