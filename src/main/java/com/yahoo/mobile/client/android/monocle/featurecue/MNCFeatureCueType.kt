/*
 * Lists the four cue kinds; their names form part of registry keys.
 */
package com.yahoo.mobile.client.android.monocle.featurecue

enum class MNCFeatureCueType {
    PromoButton,
    CompareBar,
    OverflowButtonV2,
    OverflowMenu
}
