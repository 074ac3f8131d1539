/*
 * Describes the overflow button cue with a resource title and description and a circular highlight
 * of fixed 20 dp radius; no button text is set here.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R

/**
 * Feature cue configuration for overflow button.
 */
internal class OverflowButtonFeatureCueConfiguration: MNCFeatureCueConfiguration() {

    override fun setup(builder: FeatureCue.Builder) {
        builder.setTitleText(string(R.string.ymnc_featurecue_overflow_button_title))
                .setDescText(string(R.string.ymnc_featurecue_overflow_button_desc))
                .setHighlightBackgroundShapeType(FeatureCue.HighlightBackgroundShapeType.CIRCLE)
                .setHighlightRadius(20.dpInt())
    }
}
