/*
 * Sets up a tracking-params builder for booth category listings. As a stateless function object,
 * it can be passed anywhere a builder-configuring lambda is expected.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix

internal object BoothCategoryListingTrackingParams : (MNCTrackingParams.Builder) -> Unit {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.setEventPrefix(TrackEventPrefix.BoothCategoryListing)
        // Uses the same query count type as CategoryListingTrackingParams, so only the prefix and
        // space id tell booth category listings apart.
        builder.setQueryCountType(MNCQueryCountType.CategoryListing)
        builder.setSpaceId(MNCSpaceId.BoothCategoryListing)
    }
}
