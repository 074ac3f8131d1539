/*
 * Configures a tracking-params builder for booth search listings. It is a stateless function
 * object that sets three builder fields on each invocation.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix

internal object BoothSearchListingTrackingParams : (MNCTrackingParams.Builder) -> Unit {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.setEventPrefix(TrackEventPrefix.BoothSearchListing)
        // Uses the query count type shared with SearchListingTrackingParams, so booth search
        // counts are grouped with ordinary search listings.
        builder.setQueryCountType(MNCQueryCountType.SearchListing)
        builder.setSpaceId(MNCSpaceId.BoothSearchListing)
    }
}
