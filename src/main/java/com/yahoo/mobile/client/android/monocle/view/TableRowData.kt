/*
 * Holds one table row: a title item, its cell items, and a mutable visibility flag.
 */
package com.yahoo.mobile.client.android.monocle.view

data class TableRowData(
    val rowTitleData: Any,
    val rowItems: List<Any>,
    var visible: Boolean = true
)
