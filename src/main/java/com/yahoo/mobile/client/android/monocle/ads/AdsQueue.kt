/*
 * Interface for pulling ad products one by one: hasMore, then poll.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

interface AdsQueue {
    fun hasMore(): Boolean
    fun poll(): MNCProduct?
}
