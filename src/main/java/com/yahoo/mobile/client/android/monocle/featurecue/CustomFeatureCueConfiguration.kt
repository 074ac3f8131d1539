/*
 * Fills a feature cue from a caller-supplied MNCFeatureCueWrapper, which gives the title,
 * description and highlight radius. The highlight is drawn as a circle, with a fixed anchor gap
 * and screen boundary.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.monocle.uimodel.featurecue.MNCFeatureCueWrapper

class CustomFeatureCueConfiguration(
        private val featureCueWrapper: MNCFeatureCueWrapper
) : MNCFeatureCueConfiguration() {

    override fun setup(builder: FeatureCue.Builder) {
        builder
                .setDescText(featureCueWrapper.description)
                .setTitleText(featureCueWrapper.title)
                .setHighlightBackgroundShapeType(FeatureCue.HighlightBackgroundShapeType.CIRCLE)
                .setHighlightRadius(featureCueWrapper.highlightRadius)
                .setAnchorGap(10.dpInt())
                .setScreenBoundary(9.dpInt())

    }
}
