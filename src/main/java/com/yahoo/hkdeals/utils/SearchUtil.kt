/*
 * Maps item-source codes to filter view ids and builds sort strings, e.g. ("price", "desc") gives
 * "-price".
 */
package com.yahoo.hkdeals.utils

import com.yahoo.hkdeals.R

fun getSearchFilterId(itemSource: String?) = when (itemSource) {
    "-prop_2" -> R.id.ymnc_filter_type_hksource_store
    "-prop_3" -> R.id.ymnc_filter_type_hksource_deals
    else -> R.id.ymnc_filter_type_hksource_all
}

fun getSearchSortOrder(filterParam: String, sortOrder: String?): String = (if (SearchOrder.DESC == sortOrder) "-" else "") + filterParam
