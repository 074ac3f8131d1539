/*
 * Creates a FeatureCue anchored to a view: the builder takes the anchor's context, the
 * configuration fills it, and then it is built.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

import android.view.View
import com.yahoo.mobile.client.android.libs.mango.FeatureCue

internal class DefaultFeatureCueBuilder {

    fun build(anchor: View, config: MNCFeatureCueConfiguration): FeatureCue {
        val builder = FeatureCue.Builder(anchor.context, anchor)
        config.setup(builder)
        return builder.build()
    }
}
