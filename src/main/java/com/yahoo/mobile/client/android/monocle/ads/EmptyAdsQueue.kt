package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * Stateless queue that never yields anything.
 */
object EmptyAdsQueue : AdsQueue {
    override fun hasMore(): Boolean = false

    override fun poll(): MNCProduct? = null
}
