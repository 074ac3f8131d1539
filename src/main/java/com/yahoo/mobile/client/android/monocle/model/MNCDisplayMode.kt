/*
 * Lists the List and Grid modes. getByIndex returns Grid for any index outside 0..1, and spanCount
 * gives 1 for List and 2 otherwise.
 */
package com.yahoo.mobile.client.android.monocle.model

/**
 * Enumerates display modes.
 */
enum class MNCDisplayMode {
    List,
    Grid;

    companion object {
        fun getByIndex(index: Int): MNCDisplayMode {
            val values = values()
            val size = values.size
            return if (index !in 0 until size) Grid else values[index]
        }
    }
}

val MNCDisplayMode.spanCount
    get() = if (this == MNCDisplayMode.List) 1 else 2
