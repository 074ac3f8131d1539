/*
 * Adds session-wide deduplication: subclasses consult hasAllocated while filling, and each
 * successful poll lets the subclass add the holder's ids to the shared exclusion set.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

abstract class DistinctAdsQueue(
    private val session: Session
) : BaseAdsQueue() {

    protected fun hasAllocated(id: String): Boolean = session.excludeIds.contains(id)

    override fun poll(): MNCProduct? {
        // An empty poll records nothing in the session.
        val adsHolder = super.poll() ?: return null
        onAppendExcludeIds(session.excludeIds, adsHolder)
        return adsHolder
    }

    abstract fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct)

    class Session(val excludeIds: MutableSet<String> = mutableSetOf()) : AdsQueueSession {
        override fun clear() {
            excludeIds.clear()
        }
    }
}
