package com.yahoo.mobile.client.android.monocle.tracking

internal var lastEventTime = 0L

/**
 * Null params or a null prefix give false. Only the three booth listing prefixes count.
 */
fun MNCTrackingParams?.isInBooth(): Boolean {
    val eventPrefix = this?.eventPrefix ?: return false
    return eventPrefix == TrackEventPrefix.BoothSearchListing.value ||
            eventPrefix == TrackEventPrefix.BoothHashtagListing.value ||
            eventPrefix == TrackEventPrefix.BoothCategoryListing.value
}
