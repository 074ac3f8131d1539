/*
 * Lists backfill statuses. fromValue maps case-sensitive strings, accepts two spellings only for
 * CategoryAll, and returns None for null or unknown input.
 */
package com.yahoo.mobile.client.android.monocle.model

enum class MNCBackfillStatus {
    None,
    CategoryAll,
    ClusterAll,
    All;

    companion object {
        fun fromValue(value: String?): MNCBackfillStatus {
            return when (value) {
                "categoryall", "categoryAll" -> CategoryAll
                "clusterall" -> ClusterAll
                "all" -> All
                else -> None
            }
        }
    }
}
