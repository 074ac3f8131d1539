/*
 * Descending-sort token and the upper bound for the price filter.
 */
package com.yahoo.hkdeals.utils

object SearchOrder {
    const val DESC = "desc"

    const val MAX_SEARCH_FILTER_PRICE = 100000
}
