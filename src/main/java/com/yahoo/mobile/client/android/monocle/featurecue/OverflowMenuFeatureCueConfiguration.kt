/*
 * Describes the overflow menu cue with a resource title, description and the shared action button
 * label. It uses a rectangular highlight, unlike the circular one of the overflow button cue.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R

/**
 * Feature cue configuration for overflow menu.
 */
internal class OverflowMenuFeatureCueConfiguration: MNCFeatureCueConfiguration() {

    override fun setup(builder: FeatureCue.Builder) {
        builder.setTitleText(string(R.string.ymnc_featurecue_overflow_menu_title))
                .setDescText(string(R.string.ymnc_featurecue_overflow_menu_desc))
                .setBtnText(string(R.string.ymnc_featurecue_action))
                .setHighlightBackgroundShapeType(FeatureCue.HighlightBackgroundShapeType.RECT)
    }
}
