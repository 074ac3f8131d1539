package com.yahoo.mobile.client.android.monocle.criteria

/**
 * How a value joins one already set under the same key: Replace drops the old value, Merge
 * appends to it after a comma.
 */
enum class MNCSetOption {
    Replace,
    Merge
}
