/*
 * Merges several DDS ad sources into one AdsQueue that runs in two phases. The ordered phase polls
 * intent ads, then one-shot groups: smart collection; event, promotion, campaign and coupon;
 * related store; attribute and keyword; then smart collection again. When that phase yields null,
 * a cursor in Session moves to the repeated phase, which draws from related-store ads and a nested
 * promotion, campaign and coupon queue. All position state lives in the Session objects passed in,
 * not in the queue instances built here.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * The ads queue that draws from the various SRP DDS ads queues.
 */
class SrpAdsQueue(
    private val session: Session,
    intentDds: AdsQueue = EmptyAdsQueue,
    smartCollectionDds: AdsQueue = EmptyAdsQueue,
    promotionDds: AdsQueue = EmptyAdsQueue,
    campaignDds: AdsQueue = EmptyAdsQueue,
    relatedStoreDds: AdsQueue = EmptyAdsQueue,
    keywordDds: AdsQueue = EmptyAdsQueue,
    couponDds: AdsQueue = EmptyAdsQueue,
    attributeDds: AdsQueue = EmptyAdsQueue,
    eventDds: AdsQueue = EmptyAdsQueue
) : AdsQueue {

    /**
     * Holds the phase cursor plus one sub-session for each nested queue. smartCollectionDds is
     * wrapped twice in the ordered phase, so it has two separate one-shot sessions that keep their
     * positions apart.
     */
    class Session(
        /**
         * Denotes whether the queue is in ordered or repeated mode.
         */
        var queueTypeCursor: Int = 0,

        // Ordered queue
        val orderedQueue: PollingAdsQueue.Session = PollingAdsQueue.Session(),

        // Repeated queue
        val repeatedQueue: PollingAdsQueue.Session = PollingAdsQueue.Session(),
        val oneshotSmartCollectionDds1: OneshotPollingAdsQueue.Session = OneshotPollingAdsQueue.Session(),
        val oneshotSmartCollectionDds2: OneshotPollingAdsQueue.Session = OneshotPollingAdsQueue.Session(),
        val oneshotPromotionDds: OneshotPollingAdsQueue.Session = OneshotPollingAdsQueue.Session(),
        val oneshotRelatedStoreDds: OneshotPollingAdsQueue.Session = OneshotPollingAdsQueue.Session(),
        val oneshotRelatedKeywordsDds: OneshotPollingAdsQueue.Session = OneshotPollingAdsQueue.Session(),

        val distinctCampaignDds: DistinctAdsQueue.Session = DistinctAdsQueue.Session(),
        val distinctPromotionDds: DistinctAdsQueue.Session = DistinctAdsQueue.Session(),
        val distinctEventDds: DistinctAdsQueue.Session = DistinctAdsQueue.Session(),
        val distinctCouponDds: DistinctAdsQueue.Session = DistinctAdsQueue.Session(),
        val distinctSmartCollectionDds: DistinctAdsQueue.Session = DistinctAdsQueue.Session(),
        val distinctRelatedStoreDds: DistinctAdsQueue.Session = DistinctAdsQueue.Session(),
        val pollingPromotionDds: PollingAdsQueue.Session = PollingAdsQueue.Session()
    ) : AdsQueueSession {
        /**
         * Setting the cursor back to 0 makes hasMore and poll use the ordered phase again. Every
         * nested session is cleared as well.
         */
        override fun clear() {
            queueTypeCursor = 0
            orderedQueue.clear()

            repeatedQueue.clear()
            oneshotSmartCollectionDds1.clear()
            oneshotSmartCollectionDds2.clear()
            oneshotPromotionDds.clear()
            oneshotRelatedStoreDds.clear()
            oneshotRelatedKeywordsDds.clear()

            distinctCampaignDds.clear()
            distinctPromotionDds.clear()
            distinctEventDds.clear()
            distinctSmartCollectionDds.clear()
            distinctRelatedStoreDds.clear()
            distinctCouponDds.clear()
            pollingPromotionDds.clear()
        }
    }

    /**
     * Both queues are built once in init from the sessions in session, so their state follows the
     * Session they were given.
     */
    private val orderedPollingQueue: PollingAdsQueue
    private val repeatedPollingQueue: PollingAdsQueue

    /**
     * The same source queue objects are passed to both phases: relatedStoreDds, promotionDds,
     * campaignDds and couponDds. Each wrapper still gets its own session.
     */
    init {
        // Ordered queue
        orderedPollingQueue = PollingAdsQueue(
            session.orderedQueue,
            listOf(
                intentDds,

                OneshotPollingAdsQueue(
                    session.oneshotSmartCollectionDds1,
                    listOf(smartCollectionDds)
                ),

                OneshotPollingAdsQueue(
                    session.oneshotPromotionDds,
                    listOf(eventDds, promotionDds, campaignDds, couponDds)
                ),

                OneshotPollingAdsQueue(
                    session.oneshotRelatedStoreDds,
                    listOf(relatedStoreDds)
                ),

                OneshotPollingAdsQueue(
                    session.oneshotRelatedKeywordsDds,
                    listOf(attributeDds, keywordDds)
                ),

                OneshotPollingAdsQueue(
                    session.oneshotSmartCollectionDds2,
                    listOf(smartCollectionDds)
                )
            )
        )

        // Repeated queue
        repeatedPollingQueue = PollingAdsQueue(
            session.repeatedQueue,
            listOf(
                relatedStoreDds,
                PollingAdsQueue(
                    session.pollingPromotionDds,
                    listOf(promotionDds, campaignDds, couponDds)
                )
            )
        )
    }

    /**
     * Only the queue of the current phase is asked. Moving from cursor 0 to the repeated phase
     * happens only in poll, never here.
     */
    override fun hasMore(): Boolean {
        return when (session.queueTypeCursor) {
            0 -> orderedPollingQueue.hasMore()
            else -> repeatedPollingQueue.hasMore()
        }
    }

    /**
     * Any cursor value other than 0 selects the repeated queue. clear is the only thing that sets
     * it back to 0.
     */
    override fun poll(): MNCProduct? {
        return when (session.queueTypeCursor) {
            0 -> {
                // A non-null ordered item returns at once through the early return inside also.
                orderedPollingQueue.poll()?.also { 
                    return it
                } ?: run {
                    // The first null from the ordered queue sets the cursor to 1. The same call
                    // then polls the repeated queue, so the caller gets the first repeated item
                    // instead of a null at the switch.
                    session.queueTypeCursor += 1
                    return repeatedPollingQueue.poll()
                } 
            }
            else -> repeatedPollingQueue.poll()
        }
    }
}
