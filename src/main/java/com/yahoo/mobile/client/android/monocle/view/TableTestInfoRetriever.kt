package com.yahoo.mobile.client.android.monocle.view

import androidx.annotation.VisibleForTesting

/**
 * Interface used for testing values used inside the table. Cast table.recyclerView to this
 * interface with a local `as` cast.
 */
@VisibleForTesting
internal interface TableTestInfoRetriever {
    /**
     * Gets the number of recycler view rows that are physically displayed.
     */
    val visibleRowCount: Int
}
