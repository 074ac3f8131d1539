/*
 * Holds one suggestion entry and builds it through a lambda: buildSuggestionItemData creates a
 * Builder, runs the caller's block on it, then calls build to produce the immutable data class.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType

data class MNCSuggestionItemData(
        val type: MNCSuggestionType,
        val displayPrimaryText: String,
        val displaySecondaryText: String?,
        val actionData: Any
) {

    companion object {
        fun buildSuggestionItemData(init: Builder.() -> Unit): MNCSuggestionItemData {
            val builder =  Builder()
            builder.init()
            return builder.build()
        }
    }

    /**
     * Collects fields through chained setters. Every setter returns the same Builder, so calls can
     * be chained or issued one by one inside the init block.
     */
    class Builder {

        internal var type: MNCSuggestionType? = null
        internal var displayPrimaryText: String? = null
        internal var displaySecondaryText: String? = null
        internal var actionData: Any? = null

        fun setType(type: MNCSuggestionType): Builder {
            this.type = type
            return this
        }
        fun setDisplayPrimaryText(text: String): Builder {
            this.displayPrimaryText = text
            return this
        }
        fun setDisplaySecondaryText(text: String?): Builder {
            this.displaySecondaryText = text
            return this
        }
        fun setActionData(data: Any): Builder {
            this.actionData = data
            return this
        }

        /**
         * When no type was set, Custom is used. A missing primary text or missing action data
         * makes error() throw IllegalStateException. Secondary text may stay null.
         */
        fun build(): MNCSuggestionItemData = MNCSuggestionItemData(
            type = type ?: MNCSuggestionType.Custom,
            displayPrimaryText = displayPrimaryText ?: error("displayPrimaryText is missing"),
            displaySecondaryText = displaySecondaryText,
            actionData = actionData ?: error("actionData is missing")
        )

    }
}
