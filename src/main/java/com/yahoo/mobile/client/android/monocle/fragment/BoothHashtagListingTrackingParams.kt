/*
 * Fills a tracking-params builder for booth hashtag listings with its event prefix, query count
 * type and space id. The singleton object stands in for a builder-configuring lambda.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix

internal object BoothHashtagListingTrackingParams : (MNCTrackingParams.Builder) -> Unit {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.setEventPrefix(TrackEventPrefix.BoothHashtagListing)
        // Uses the same query count type as the non-booth hashtag listing; the booth case differs
        // only in prefix and space id.
        builder.setQueryCountType(MNCQueryCountType.HashtagListing)
        builder.setSpaceId(MNCSpaceId.BoothHashtagListing)
    }
}
