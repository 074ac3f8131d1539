/*
 * Enumerates sort keys with the wire values sent to search, and toString returns the value.
 * Popular holds the older auction ordering and PopularSc the newer one.
 */
package com.yahoo.mobile.client.android.monocle.criteria

enum class Sort(override val value: String) : StringValue {
    Price("price"),
    CurrentPrice("curp"),
    Relevant("rel"),
    Composite("p13n"),
    Ptime("ptime"),
    Etime("et"),

    /**
     * Old auction sorting
     */
    Popular("MLRAUCPOPV2"),

    /**
     * New auction sorting
     */
    PopularSc("sc"),
    Sales("sales"),
    TotalSales("totalsales"),
    ProductRating("rating"),
    ProductRatingCount("ratingcount"),
    BidCount("bidcnt"),
    Distance("distance"),

    // ATOM
    ProductSatisfaction("rtavg"),
    ProductCount("itemcnt"),
    NewProductCount("productCount"),
    /**
     * ProductRating and NewRatingCount both send the same "rating" value.
     */
    NewRatingCount("rating"),
    LikeCount("likeCount"),
    ;

    override fun toString(): String = value
}
