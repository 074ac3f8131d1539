/*
 * Row title text, with a mutable selected flag that starts false.
 */
package com.yahoo.mobile.client.android.monocle.fragment

data class ProductCompareRowTitle(
    val rowTitle: String,
    var selected: Boolean = false
)
