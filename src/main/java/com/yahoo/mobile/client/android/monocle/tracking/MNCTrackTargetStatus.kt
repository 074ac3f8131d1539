package com.yahoo.mobile.client.android.monocle.tracking

/**
 * What a user did to a tracked target.
 */
enum class MNCTrackTargetStatus(val i13nValue: String) {
    Add("add"),
    Remove("remove"),
    Click("click"),
    Follow("follow"),
    More("more")
}
