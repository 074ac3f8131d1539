/*
 * Polls its queues in turn, keeping the rotation cursor in a session so the rotation continues
 * across polls and across queue objects that share that session.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

open class PollingAdsQueue(
    private val session: Session,
    private val queues: List<AdsQueue>
) : AdsQueue {

    class Session(var cursor: Int = 0) : AdsQueueSession {
        override fun clear() {
            cursor = 0
        }
    }

    override fun hasMore(): Boolean = queues.any { it.hasMore() }

    override fun poll(): MNCProduct? {
        do {
            // The cursor only grows and is reduced modulo the queue count. For example, with 3
            // queues and cursor 4, queue 1 is tried and the cursor becomes 5.
            val queue = queues[session.cursor++ % queues.size]
            if (queue.hasMore()) {
                return queue.poll()
            }
        } while (hasMore())
        return null
    }
}
