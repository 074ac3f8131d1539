/*
 * Lists search-related screens, each paired with a fixed lowercase screenName string; None uses
 * "none".
 */
package com.yahoo.mobile.client.android.monocle.tracking

/**
 * These constants are the keys looked up in the configured space ID map.
 */
enum class MNCSpaceId(val screenName:String) {
    None("none"),
    SearchListing("searchlisting"),
    CategoryListing("categorylisting"),
    HashtagListing("hashtaglisting"),
    SearchNoResult("searchnoresult"),
    SearchErrorPage("searcherror"),
    BoothSearchListing("boothsearchresult"),
    BoothSearchNoResult("boothsearchnoresult"),
    BoothHashtagListing("boothhashtaglisting"),
    BoothCategoryListing("boothcategorylisting"),

    SearchMerchantNoResult("searchboothnoresult"),
    SearchMerchantListing("searchbooth"),
    Similar("searchsimilar"),
    ProductComparison("compareproduct"),
    ImageSearchStart("imagestart"),
    ImageSearchDetect("imagedetect"),
    ImageSearchResult("imagesearch"),

}
