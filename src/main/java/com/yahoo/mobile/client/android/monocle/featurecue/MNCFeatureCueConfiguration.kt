package com.yahoo.mobile.client.android.monocle.featurecue

import com.yahoo.mobile.client.android.libs.mango.FeatureCue

/**
 * Sets up how one feature cue looks and reads.
 */
abstract class MNCFeatureCueConfiguration {
    abstract fun setup(builder: FeatureCue.Builder)
}
