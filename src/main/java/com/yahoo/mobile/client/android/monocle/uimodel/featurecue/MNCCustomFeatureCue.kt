package com.yahoo.mobile.client.android.monocle.uimodel.featurecue

/**
 * Feature cues an app can ask the search screen to show.
 */
enum class MNCCustomFeatureCue {
    FilterBarAllFilters
}
