/*
 * Holds a suggestion name and count, created through a builder that buildSuggestionData configures
 * with a lambda.
 */
package com.yahoo.mobile.client.android.monocle.model

data class MNCSuggestionData(
    val name: String,
    val count: Int
) {
    class Builder {
        private var name: String? = null
        private var count: Int = 0

        fun setName(name: String) = apply {
            this.name = name
        }

        fun setCount(count: Int) = apply {
            this.count = count
        }

        /**
         * Throws IllegalStateException when setName was never called; count defaults to zero.
         */
        fun build() = MNCSuggestionData(name ?: throw IllegalStateException("name is missing"), count)
    }

    companion object {
        inline fun buildSuggestionData(init: Builder.() -> Unit) = Builder().apply(init).build()
    }
}
