/*
 * Sets the metro express cue's title, description and button label from string resources, leaving
 * the highlight shape and other builder settings as they were.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R

/**
 * Feature cue configuration for metro express.
 */
class MetroExpressFeatureCueConfiguration : MNCFeatureCueConfiguration() {

    override fun setup(builder: FeatureCue.Builder) {
        // string is called on every setup call, so each call reads the resources anew.
        builder.setTitleText(string(R.string.ymnc_featurecue_metro_express_title))
                .setDescText(string(R.string.ymnc_featurecue_metro_express_desc))
                .setBtnText(string(R.string.ymnc_featurecue_action))
    }
}
