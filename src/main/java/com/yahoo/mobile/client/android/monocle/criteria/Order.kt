package com.yahoo.mobile.client.android.monocle.criteria

/**
 * Sort direction. A descending sort is sent as "-" before the sort token.
 */
enum class Order(override val value: String) : StringValue {
    Asc("asc"),
    Desc("desc");

    override fun toString(): String = value
}
