/*
 * Extension helpers that copy fields of the search condition data onto an UtherCriteria; the
 * merchant builder calls them before it merges in the property-specific fields.
 */
@file:JvmName("MerchantUtherCriteriaBuilderKt")

package com.yahoo.mobile.client.android.monocle.criteria.uther

import com.yahoo.mobile.client.android.monocle.criteria.Order
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

internal fun UtherCriteria.applySpaceId(data: MNCSearchConditionData) {
    spaceId = data.spaceId
}

internal fun UtherCriteria.applyKeyword(data: MNCSearchConditionData) {
    p = data.keyword
}

internal fun UtherCriteria.applyPaging(data: MNCSearchConditionData) {
    hits = data.limit
    offset = data.offset
}

internal fun UtherCriteria.applySort(data: MNCSearchConditionData) {
    var sort: String? = ""
    var order: String? = ""
    // Each selected sort overwrites sort and order, so the last entry carrying each key wins, and
    // an entry with only an order key still changes the prefix.
    data.filterSet.sorts.forEach {
        val sortMap = FilterConfigUtils.getSort(it.id)
        sortMap["sort"]?.let { sortValue -> sort = sortValue.value }
        sortMap["order"]?.let { orderValue -> order = if (orderValue == Order.Desc) "-" else "" }
    }
    // If no entry yields a sort value, the existing sort stays untouched; for example, sort
    // "price" with order Desc gives "-price".
    if (sort?.isNotEmpty() == true) {
        this.sort = "$order$sort"
    }
}
