package com.yahoo.mobile.client.android.monocle.criteria.uther

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.criteria.MNCFieldValue
import com.yahoo.mobile.client.android.monocle.criteria.MNCSetOption
import com.yahoo.mobile.client.android.monocle.criteria.Order
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.util.StringUtils

/**
 * Each selected attribute contributes its value, comma-joined in list order; no attributes gives
 * an empty string.
 */
internal fun applyAttributeFilters(criteria: UtherCriteria, data: MNCSearchConditionData) {
    val attributes = data.filterSet.attributes
    criteria.flt = attributes.joinToString(",") { it.value }
}

internal fun applyFormat(criteria: UtherCriteria) {
    criteria.format = "json"
}

/**
 * Null leaves any earlier barcode untouched, while an empty string clears it to null.
 */
internal fun applyBarcode(criteria: UtherCriteria, data: MNCSearchConditionData) {
    val barcode = data.barCode
    if (barcode != null) {
        criteria.barcode = if (barcode.isNotEmpty()) barcode else null
    }
}

/**
 * "0" stays as the category id when there is no category or it is seller-defined; such categories
 * are never sent.
 */
internal fun applyCategory(criteria: UtherCriteria, data: MNCSearchConditionData) {
    criteria.cid = "0"
    val category = data.category
    if (category != null && category.isSellerDefined.not()) {
        criteria.clv = category.level
        criteria.cid = category.id
        if (category.cidPath.isNotEmpty()) {
            criteria.cidPath = category.cidPath
        }
    }
}

/**
 * An explicit cluster wins over the filter-set cluster, even when empty: it clears flc and the
 * filter-set value is never read.
 */
internal fun applyCluster(criteria: UtherCriteria, data: MNCSearchConditionData) {
    val cluster = data.cluster
    if (cluster != null) {
        criteria.flc = if (cluster.isNotEmpty()) cluster else null
        return
    }
    val filterCluster = data.filterSet.cluster
    if (filterCluster != null) {
        criteria.flc = filterCluster.value
    }
}

internal fun applyExtraCriteria(criteria: UtherCriteria, data: MNCSearchConditionData): UtherCriteria {
    val extraCriteria = data.extraCriteria
    if (extraCriteria != null) {
        for (key in extraCriteria.keySet()) {
            // Int becomes its decimal text and Boolean becomes "1" or "0". Any other type,
            // including null, throws.
            when (val value = extraCriteria[key]) {
                is Int -> criteria[key] = value.toString()
                is Boolean -> criteria[key] = if (value) "1" else "0"
                is String -> criteria[key] = value
                is MNCFieldValue -> {
                    when (value.option) {
                        MNCSetOption.Replace -> criteria[key] = value.value
                        // Merge appends to the current value with a comma, e.g. "a" plus "b" gives
                        // "a,b"; options other than Replace and Merge are ignored.
                        MNCSetOption.Merge -> criteria[key] = "${criteria[key]},${value.value}"
                        else -> {}
                    }
                }
                else -> error("Unsupported type of value '${value!!::class.java.simpleName}' from ${extraCriteria::class.java.simpleName}")
            }
        }
    }
    return criteria
}

internal fun applyGname(criteria: UtherCriteria, data: MNCSearchConditionData) {
    val gname = data.gname
    if (gname != null) {
        criteria.gname = if (gname.isNotEmpty()) gname else null
    }
}

/**
 * Only the presence of an id is signalled: qt becomes "nddid", not the id itself.
 */
internal fun applyNddGroupId(criteria: UtherCriteria, data: MNCSearchConditionData) {
    val nddGroupId = data.nddGroupId
    if (nddGroupId != null) {
        criteria.qt = if (nddGroupId.isNotEmpty()) "nddid" else null
    }
}

internal fun applySearchableKeyword(criteria: UtherCriteria, data: MNCSearchConditionData) {
    criteria.p = data.searchableKeyword
}

internal fun applyPaging(criteria: UtherCriteria, data: MNCSearchConditionData) {
    criteria.hits = data.limit
    criteria.offset = data.offset
}

internal fun applyProductIds(criteria: UtherCriteria, data: MNCSearchConditionData) {
    criteria.productIds = StringUtils.getStringWithComma(data.productIds)
}

internal fun applyPromotion(criteria: UtherCriteria, data: MNCSearchConditionData) {
    val promotion = data.promotion
    if (promotion != null) {
        criteria.promotionId = promotion.id
    }
}

internal fun applySpaceId(criteria: UtherCriteria, data: MNCSearchConditionData) {
    criteria.spaceId = data.spaceId
}

internal fun applyFilterSet(criteria: UtherCriteria, appProperty: MNCAppProperty, data: MNCSearchConditionData) {
    val filterSet = data.filterSet
    var sort = ""
    var order = ""
    var rank = ""
    // When several sorts are selected, each of sort, order and rank takes its value from the last
    // sort that defines it.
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
        // A descending order prefixes "-", e.g. sort "price" with Order.Desc gives "-price".
        criteria.sort = order + sort
    }

    // Set rank
    if (rank.isNotEmpty()) {
        criteria.rw_vespa = rank
    }

    // set refine
    val values = mutableListOf<String>()
    values += collectFilterValues(filterSet)

    // Check if promotion tag filter is selected from custom filter.
    filterSet.customs.find { it.customField == MNCUiFilter.CustomField.PromotionTag }?.let { promotionTag ->
        criteria.promotionTag = promotionTag.value
        // The promotion tag goes in its own field, so its value is dropped from refine; remove
        // takes out only the first match.
        values.remove(promotionTag.value)
    }

    // set refine
    criteria.refine = values.joinToString(",")

    // Set priceRange
    filterSet.priceRange?.let { priceRange ->
        val minPrice = priceRange.minPrice
        val maxPrice = priceRange.maxPrice
        // Zero or less means no bound. A max at or above the dialog's default max is also
        // unbounded.
        criteria.minp = if (minPrice > 0) minPrice else null
        criteria.maxp = if (maxPrice > 0 && maxPrice < appProperty.getDefaultMaxPrice2()) maxPrice else null
    }

    // Set sellerRating
    filterSet.sellerRatings.firstOrNull()?.let { sellerRating ->
        val minRating = sellerRating.minRating
        val maxRating = sellerRating.maxRating
        criteria.minr = if (minRating > 0) minRating else null
        criteria.maxr = if (maxRating > 0) maxRating else null
    }

    // Set locations
    criteria.uloc0 = filterSet.locations.joinToString(",") { it.value }
}

/**
 * Ids with no config entry are dropped. Groups are concatenated in a fixed order: shipment,
 * payment, third-party, type, custom, source, biding.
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

private fun MNCAppProperty.getDefaultMaxPrice2(): Int = filterManager.dialogInitializer.defaultMaxPrice
