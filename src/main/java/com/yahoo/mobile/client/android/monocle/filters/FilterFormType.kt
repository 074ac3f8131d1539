/*
 * Lists the four form layouts a filter section can use.
 */
package com.yahoo.mobile.client.android.monocle.filters

enum class FilterFormType {
    SingleChoice,
    MultipleChoice,
    PriceRange,
    Location
}
