package com.yahoo.mobile.client.android.monocle.model

/**
 * What led to a search, for the query-count event. Parcelled by ordinal: append new entries only.
 */
enum class MNCQueryCountType {
    None,
    SearchListing,
    CategoryListing,
    HashtagListing,
    NoResult,
    Error,
    SelectCategory,
    SelectFilter
}
