package com.yahoo.mobile.client.android.monocle.model

/**
 * The kind of filter a user picked; [i13nValue] is its tracking name.
 */
enum class MNCFilterType(val i13nValue: String) {
    Sort("sort"),
    Filter("filter"),
    Attribute("attribute"),
    Cluster("cluster"),
    Event("event")
}
