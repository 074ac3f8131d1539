/*
 * Applies the base look for feature cues: titles in the theme's link color, fixed grey text and
 * button colors, a rectangular highlight background and an anchor gap. It then lets each custom
 * configuration add to the same builder.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme

internal class DefaultFeatureCueConfiguration(
        private val theme: MNCTheme,
        private val customConfigs: List<MNCFeatureCueConfiguration>
) : MNCFeatureCueConfiguration() {

    override fun setup(builder: FeatureCue.Builder) {

        builder.setTitleColor(theme.linkColor)
                .setDescColorResource(R.color.ymnc_grey)
                .setBtnColorResource(R.color.ymnc_srp_grey_dark)
                .showHighlightBackground()
                .setHighlightBackgroundShapeType(FeatureCue.HighlightBackgroundShapeType.RECT)
                .setHighlightBackgroundResource(R.color.ymnc_featurecue_bg)
                .setAnchorGap(5.dpInt())

        // Custom configs run after the defaults and in list order, so their setters come last; an
        // empty list leaves only the defaults.
        customConfigs.forEach { it.setup(builder) }
    }
}
