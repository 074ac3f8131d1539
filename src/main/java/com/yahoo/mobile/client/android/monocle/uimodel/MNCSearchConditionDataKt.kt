/*
 * Extension members on MNCSearchConditionData that derive dialog options, display flags and
 * tracking labels from its filterSet, uiSpec, locations and category, cluster and keyword flags.
 * addCustomFiltersForFilterDialog merges extra custom filters taken from a search result into
 * uiSpec.customFilterOptions and assigns the list back once at the end. The sort checks and the
 * tracking label read filterBarConfig from MonocleEnvironment. isFilterChangedExceptSortType
 * compares the current filters against a freshly reset default set.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

/**
 * 透過 [MNCSearchResult] 來補齊 [MNCSearchConditionData] 裡，需要用到 [MNCSearchResult] 附贈參數來建構的部份。
 */
fun MNCSearchConditionData.addCustomFiltersForFilterDialog(searchResult: MNCSearchResult) {
    // Builds a new mutable list so that the options are replaced in a single assignment at the
    // end.
    val customFilters = uiSpec.customFilterOptions.toMutableList()

    // [商品推廣標籤]
    val tag = searchResult.crossStorePromotionWeightZero
    // The promotion-tag filter is offered only when the condition has no seller and the result
    // carries a non-empty tag.
    if (tag.isNullOrEmpty().not() && hasSeller.not()) {
        val filter = MNCUiFilter.buildUiFilter {
            customField(
                string(R.string.ymnc_filter_custom_item, tag),
                tag!!,
                MNCUiFilter.CustomField.PromotionTag
            )
        }
        // Uses contains, so a filter equal to one already in the list is not added twice.
        if (customFilters.contains(filter).not())
            customFilters.add(filter)
    }

    // 第一個標籤活動
    val taggingEvents = searchResult.events.filter { it.isEventTagging }
    val taggingEvent = taggingEvents.firstOrNull()
    if (taggingEvent != null) {
        val filter = MNCUiFilter.buildUiFilter {
            customField(taggingEvent.tag, taggingEvent.filterValue)
        }
        if (customFilters.contains(filter).not())
            customFilters.add(filter)
    }

    // 已啟動的標籤活動
    val activatedEvent = taggingEvents.firstOrNull { it.isActivated }
    // Skipped when the activated event is the first tagging event, which was already added above.
    if (activatedEvent != null && activatedEvent != taggingEvent) {
        val filter = MNCUiFilter.buildUiFilter {
            customField(activatedEvent.tag, activatedEvent.filterValue)
        }
        if (customFilters.contains(filter).not())
            customFilters.add(filter)
    }

    uiSpec.customFilterOptions = customFilters
}

/**
 * Checks the filter set for the end-time sort id.
 */
val MNCSearchConditionData.isTimeLeftAsc: Boolean get() = filterSet.hasSort(R.id.ymnc_filter_sort_end_time)

/**
 * 當前選擇的排序是否已經回到預設排序
 */
val MNCSearchConditionData.isActivatedDefaultSort: Boolean get() {
    return filterSet.hasSort(MonocleEnvironment.config.appProperty.filterBarConfig.defaultMerchantSortId)
}

/**
 * 需要顯示 Cluster 分類 Label 有兩種情境
 * 1. 有 [categoryId] 表示已經選到分類，直接顯示
 * 2. 沒有 [categoryId] 但選有 Cluster 表示原本是分類 Mode 來到 Chanel Mode，沒有 keyword 才顯示
 */
val MNCSearchConditionData.shouldDisplayCategoryLabel: Boolean
    get() = hasCategory || (hasCluster && hasKeyword.not())

/**
 * False only when a cluster is chosen with neither a category nor a keyword, which is exactly the
 * case where the category label shows without a category.
 */
val MNCSearchConditionData.shouldDisplayClusterSelector: Boolean
    get() = hasCategory || hasCluster.not() || hasKeyword

/**
 * Needs both a GPS location and a metro location; if either one is null, this is false.
 */
val MNCSearchConditionData.hasUserGpsLocation: Boolean get() = gpsLocation != null && metroLocation != null

val MNCSearchConditionData.metroLocationDistrict: String? get() = metroLocation?.district

val MNCSearchConditionData.metroLocationCity: String? get() = metroLocation?.city

/**
 * 選擇了捷運速配即可
 */
val MNCSearchConditionData.isFilterByMetroExpress: Boolean
    get() = filterSet.hasShipment(R.id.ymnc_filter_shipment_metro)

val MNCSearchConditionData.isFilterChangedExceptSortType: Boolean
    get() {
        val defaultSet = MNCUiFilterSet().apply {
            this.resetToDefault(this@isFilterChangedExceptSortType)
        }
        val defaultSortFilterString = defaultSet.stringFilters(MNCUiFilter.Type.Sort)
        // Removes every occurrence of the sort part's text from the full filter string, leaving
        // only the non-sort filters for comparison.
        val defaultNonSortFilterString = defaultSet.stringFilters().replace(defaultSortFilterString, "")

        val currentSortFilterString = filterSet.stringFilters(MNCUiFilter.Type.Sort)
        val selectedNonSortFilterString = filterSet.stringFilters().replace(currentSortFilterString, "")

        // A change in sort alone leaves both strings equal, so this returns false.
        return (selectedNonSortFilterString != defaultNonSortFilterString)
    }

fun MNCSearchConditionData.setLimit(limit: Int) {
    this.limit = limit
}

fun MNCSearchConditionData.setOffset(offset: Int) {
    this.offset = offset
}

/**
 * Tracking label for the first selected sort. It searches the left sort ids, then the price ids,
 * then the right sort ids. It returns "排序_" plus the matched text, or "na" when no sort is
 * selected or none matches.
 */
val MNCSearchConditionData.i13nSortName: String get() {
    val context = ContextRegistry.applicationContext
    val sorts = filterSet.sorts
    if (sorts.isEmpty()) {
        return "na"
    }
    val sortId = sorts[0].id
    val filterBarConfig = MonocleEnvironment.config.appProperty.filterBarConfig
    // Left ids and left texts both depend on this condition and are paired by index.
    val leftIds = filterBarConfig.getLeftSortIds(this)
    val leftTexts = filterBarConfig.getLeftSortStrings(this, context)
    for (i in leftIds.indices) {
        if (sortId == leftIds.get(i)) {
            return "排序_${leftTexts.get(i)}"
        }
    }
    val priceIds = filterBarConfig.priceSortIds
    for (i in priceIds.indices) {
        if (sortId == priceIds.get(i)) {
            // Index 0 is labelled low-to-high and any other index high-to-low; for example, index
            // 1 gives 排序_價格高到低.
            return "排序_${if (i == 0) "價格低到高" else "價格高到低"}"
        }
    }
    val rightIds = filterBarConfig.rightSortIds
    val rightTexts = filterBarConfig.getRightSortStrings(context)
    for (i in rightIds.indices) {
        if (sortId == rightIds.get(i)) {
            return "排序_${rightTexts.get(i)}"
        }
    }
    return "na"
}
