package com.yahoo.mobile.client.android.monocle.deeplink

/**
 * What a parsed deep link leads to: a search-result URL, or a query string naming the search.
 */
enum class MNCDeepLinkType {
    SearchResult,
    DataSourceFromQueryString
}
