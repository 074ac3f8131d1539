/*
 * Fixed string prefixes for tracking event names, one per search or listing screen, with booth
 * variants of three listings; None carries an empty prefix.
 */
package com.yahoo.mobile.client.android.monocle.tracking

internal enum class TrackEventPrefix(val value: String) {
    SearchListing("ssdk_searchlisting_"),
    HashtagListing("ssdk_hashtaglisting_"),
    CategoryListing("ssdk_categorylisting_"),
    SearchNoResult("ssdk_searchnoresult_"),
    BoothSearchListing("ssdk_booth_searchlisting_"),
    BoothHashtagListing("ssdk_booth_hashtaglisting_"),
    BoothCategoryListing("ssdk_booth_categorylisting_"),
    Similar("ssdk_searchsimilar_"),
    SearchView("ssdk_searchstart_"),
    None("")
}
