package com.yahoo.mobile.client.android.monocle.tracking

/**
 * Where a followed link opened: in one of the shopping apps or in the browser.
 */
enum class MNCTrackLinkType(val i13nValue: String) {
    Shopping("shopping"),
    Store("store"),
    Auction("auction"),
    Browser("browser")
}
