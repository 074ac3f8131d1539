/*
 * Header title state; showSameSpecValues is mutable and starts true.
 */
package com.yahoo.mobile.client.android.monocle.fragment

data class ProductCompareHeaderTitle(
    var showSameSpecValues: Boolean = true
)
