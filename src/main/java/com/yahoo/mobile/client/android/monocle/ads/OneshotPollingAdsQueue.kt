/*
 * Round-robin over several queues that allows only one poll per session. After any poll, even one
 * returning null, hasMore stays false until the session is cleared.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

class OneshotPollingAdsQueue(
    session: Session,
    queues: List<AdsQueue>
) : PollingAdsQueue(session.pollingSession, queues) {

    class Session(
        var hasShoot: Boolean = false,
        val pollingSession: PollingAdsQueue.Session = PollingAdsQueue.Session()
    ) : AdsQueueSession {
        override fun clear() {
            hasShoot = false
            // Clearing also resets the round-robin cursor, so the next poll starts again at the
            // first queue.
            pollingSession.clear()
        }
    }

    private val session = session

    override fun hasMore(): Boolean = !session.hasShoot && super.hasMore()
    override fun poll(): MNCProduct? {
        return super.poll().also {
            // The flag is set even when the poll returned null.
            session.hasShoot = true
        }
    }
}
