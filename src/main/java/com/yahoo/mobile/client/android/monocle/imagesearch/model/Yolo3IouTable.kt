/*
 * Returns an IoU threshold for a pair of category ids from three tiers. Builder.build() reads each
 * category's IouConfig once, filling a per-category default map and a pair map keyed by both ids
 * packed into one Long. getIouThreshold prefers the exact pair, then the first id's default, then
 * the global threshold.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import androidx.annotation.VisibleForTesting

/**
 * Helper to get iou_threshold of categories
 */
class Yolo3IouTable(
    @get:VisibleForTesting
    val iouThreshold: Float,
    @get:VisibleForTesting
    val defaultIouThresholds: Map<Int, Float>,
    @get:VisibleForTesting
    val customizedIouThresholds: Map<Long, Float>
) {
    class Builder {
        private var iouThreshold: Float? = null
        private var categories: List<ModelCategory>? = null

        fun setIouThreshold(threshold: Float): Builder {
            iouThreshold = threshold
            return this
        }

        fun setCategories(categories: List<ModelCategory>): Builder {
            this.categories = categories
            return this
        }

        @Suppress("ComplexMethod")
        fun build(): Yolo3IouTable {
            // Throws unless setIouThreshold was called; categories may be left unset and count as
            // empty.
            val iouThreshold = this.iouThreshold ?: throw IllegalStateException("iouThreshold isn't set")
            val categories = this.categories ?: listOf()
            val defaultIouThresholds = mutableMapOf<Int, Float>()
            val customizedIouThresholds = mutableMapOf<Long, Float>()
            for (category in categories) {
                // Categories lacking an id or an iouConfig add nothing.
                val id = category.id ?: continue
                val iouConfig = category.iouConfig ?: continue
                iouConfig.default?.let {
                    defaultIouThresholds[id] = it
                }
                iouConfig.crossCategories?.let { cc ->
                    for ((ids, category2IouThreshold) in cc.entries) {
                        // A key such as "3,7" adds the pairs (id,3) and (id,7); pieces that aren't
                        // integers are skipped, and a repeated pair keeps the last value.
                        for (id2 in ids.split(",")) {
                            id2.toIntOrNull()?.let {
                                customizedIouThresholds[packCategoryPair(id, it)] = category2IouThreshold
                            }
                        }
                    }
                }
            }
            return Yolo3IouTable(iouThreshold, defaultIouThresholds, customizedIouThresholds)
        }
    }

    /**
     * Pairs are directional: only entries stored with cid1 as the owning category match.
     */
    fun getIouThreshold(cid1: Int, cid2: Int): Float {
        return customizedIouThresholds[packCategoryPair(cid1, cid2)]
            ?: defaultIouThresholds[cid1]
            ?: iouThreshold
    }
}

/**
 * Puts id1 in the high 32 bits and adds id2, e.g. (1, 2) gives 4294967298.
 */
private fun packCategoryPair(id1: Int, id2: Int): Long {
    return (id1.toLong() shl Int.SIZE_BITS) + id2
}
