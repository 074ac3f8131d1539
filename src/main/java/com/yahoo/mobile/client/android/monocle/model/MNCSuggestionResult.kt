/*
 * Holds one suggestion response as four lists (keywords, categories, clusters, merchants), each
 * empty unless set. buildSuggestionResult runs a configuration lambda on a fresh Builder and
 * returns its build. build hands the Builder's own lists to the result, so a setter called on that
 * Builder afterwards changes what the result sees.
 */
package com.yahoo.mobile.client.android.monocle.model

data class MNCSuggestionResult (
    val keywords: List<MNCSuggestionData> = listOf(),
    val categories: List<MNCCategory> = listOf(),
    val clusters: List<MNCSuggestionData> = listOf(),
    val merchants: List<MNCSeller> = listOf()
) {
    class Builder {
        private val keywords = mutableListOf<MNCSuggestionData>()
        private val categories = mutableListOf<MNCCategory>()
        private val clusters = mutableListOf<MNCSuggestionData>()
        private val merchants = mutableListOf<MNCSeller>()

        fun build(): MNCSuggestionResult {
            return MNCSuggestionResult(
                keywords=keywords,
                categories=categories,
                clusters=clusters,
                merchants=merchants
            )
        }

        /**
         * Replaces rather than appends. The list is cleared first, so calling this twice keeps
         * only the second list's items, and passing an empty list empties the field. The other
         * setters follow the same rule.
         */
        fun setKeywords(keywords: List<MNCSuggestionData>): Builder {
            this.keywords.clear()
            this.keywords.addAll(keywords)
            return this
        }

        fun setCategories(categories: List<MNCCategory>): Builder {
            this.categories.clear()
            this.categories.addAll(categories)
            return this
        }

        fun setClusters(clusters: List<MNCSuggestionData>): Builder {
            this.clusters.clear()
            this.clusters.addAll(clusters)
            return this
        }

        fun setMerchants(merchants: List<MNCSeller>): Builder {
            this.merchants.clear()
            this.merchants.addAll(merchants)
            return this
        }
    }

    companion object {
        fun buildSuggestionResult(init: Builder.() -> Unit): MNCSuggestionResult {
            val builder = Builder()
            builder.init()
            return builder.build()
        }
    }
}
