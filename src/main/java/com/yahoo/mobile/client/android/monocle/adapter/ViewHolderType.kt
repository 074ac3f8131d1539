/*
 * Enumerates three internal view holder kinds: empty, popular keywords, suggestion items.
 */
package com.yahoo.mobile.client.android.monocle.adapter

internal enum class ViewHolderType {
    Empty,
    PopularKeywords,
    SuggestionItem
}
