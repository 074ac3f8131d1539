/*
 * Fills a tracking-params builder for ordinary hashtag listings. The singleton acts as a
 * builder-configuring function and sets event prefix, query count type and space id.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix

internal object HashtagListingTrackingParams : (MNCTrackingParams.Builder) -> Unit {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.setEventPrefix(TrackEventPrefix.HashtagListing)
        // Shared with the booth hashtag listing, which differs only in prefix and space id.
        builder.setQueryCountType(MNCQueryCountType.HashtagListing)
        builder.setSpaceId(MNCSpaceId.HashtagListing)
    }
}
