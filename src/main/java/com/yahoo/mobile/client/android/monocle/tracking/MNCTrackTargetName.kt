package com.yahoo.mobile.client.android.monocle.tracking

/**
 * The screen part a tracked action happened on.
 */
enum class MNCTrackTargetName(val i13nValue: String) {
    AttributeDd("attribute_dd"),
    IntentDd("intent_dd"),
    KeywordDd("keyword_dd"),
    SearchBox("searchbox"),
    Setting("setting"),
    SimilarPanel("similar_panel")
}
