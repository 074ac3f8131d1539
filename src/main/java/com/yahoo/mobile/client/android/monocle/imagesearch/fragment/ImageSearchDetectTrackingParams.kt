/*
 * Where a Builder lambda is expected, this sets only the space id and leaves every other builder
 * field untouched.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams

object ImageSearchDetectTrackingParams : Function1<MNCTrackingParams.Builder, Unit> {
    override fun invoke(builder: MNCTrackingParams.Builder) {
        builder.spaceId = MNCSpaceId.ImageSearchDetect
    }
}
