/*
 * Sets the compare bar cue's title and button text from string resources, leaving every other
 * builder setting untouched.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R

/**
 * Feature cue configuration for compare bar.
 */
class CompareBarFeatureCueConfiguration() : MNCFeatureCueConfiguration() {

    override fun setup(builder: FeatureCue.Builder) {
        builder.setTitleText(string(R.string.ymnc_featurecue_comparebar_title))
        // The button reuses the shared action label that the metro express and overflow menu cues
        // also set.
        builder.setBtnText(string(R.string.ymnc_featurecue_action))
    }
}
