package com.yahoo.mobile.client.android.monocle.view

/**
 * Data object to build a table.
 */
data class TableData(
    var headerTitleData: Any,
    val headers: List<Any>,
    val rows: List<Any>,
    val uiSpec: TableUiSpec
)
