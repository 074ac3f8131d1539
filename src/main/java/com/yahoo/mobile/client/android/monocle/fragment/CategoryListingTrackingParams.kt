/*
 * Sets up a tracking-params builder for ordinary category listings. As a singleton function
 * object, it sets event prefix, query count type and space id on each call.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix

internal object CategoryListingTrackingParams : (MNCTrackingParams.Builder) -> Unit {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.setEventPrefix(TrackEventPrefix.CategoryListing)
        // This query count type is also used by the booth category listing.
        builder.setQueryCountType(MNCQueryCountType.CategoryListing)
        builder.setSpaceId(MNCSpaceId.CategoryListing)
    }
}
