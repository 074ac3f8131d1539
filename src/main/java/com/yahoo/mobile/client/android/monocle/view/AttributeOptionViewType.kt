package com.yahoo.mobile.client.android.monocle.view

/**
 * How an attribute option is shown in the attribute picker; the ordinal is the adapter's view type.
 */
enum class AttributeOptionViewType {
    CheckBox,
    Cluster,
    Color
}
