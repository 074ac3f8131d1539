/*
 * Configures a tracking-params builder for ordinary search listings. As a stateless function
 * object, it sets the event prefix, query count type and space id on every invocation.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix

internal object SearchListingTrackingParams: (MNCTrackingParams.Builder) -> Unit {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.setEventPrefix(TrackEventPrefix.SearchListing)
        // The booth search listing uses this same query count type.
        builder.setQueryCountType(MNCQueryCountType.SearchListing)
        builder.setSpaceId(MNCSpaceId.SearchListing)
    }
}
