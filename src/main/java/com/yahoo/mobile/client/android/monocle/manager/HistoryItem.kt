package com.yahoo.mobile.client.android.monocle.manager

import androidx.annotation.Keep
import com.google.gson.Gson
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType

/**
 * A history item which contains the suggestion content
 */
@Keep
public data class HistoryItem(
    /**
     * The [MNCSuggestionType] of the item
     */
    val type: MNCSuggestionType? = null,

    /**
     * The keyword of the item
     */
    val keyword: String? = null,

    /**
     * The classname of your action data class
     */
    val classOf: String? = null,

    /**
     * The action data as a JSON string, converted using Gson
     */
    val actionData: String? = null) {

    /**
     * Parse the action data into an instance of [classOf], or null if it can't be parsed
     */
    public fun parseActionData(): Any? {
        // Both the JSON and the class name are needed to rebuild the object. Without either, null
        // is returned.
        if (this.actionData == null || this.classOf == null) return null
        return try {
            // A class name that can't be resolved gives null. Only ClassNotFoundException is
            // mapped here.
            Gson().fromJson(actionData, Class.forName(classOf))
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    /**
     * Builder of [HistoryItem]
     */
    public class Builder {

        private var type: MNCSuggestionType? = null
        private var keyword: String? = null
        private var actionData: String? = null
        private var classOf: String? = null

        /**
         * Set type of the item
         */
        public fun setType(type: MNCSuggestionType): Builder = apply {
            this.type = type
        }

        /**
         * Set keyword of the item
         */
        public fun setKeyword(keyword: String): Builder = apply {
            this.keyword = keyword
        }

        /**
         * Set action data of the item.
         * The action data will be converted to JSON using Gson.
         */
        public fun setActionData(actionData: Any?, classOf: Class<*>?): Builder = apply {
            // If either argument is null, nothing is set and any earlier action data and class
            // name stay.
            if (actionData != null && classOf != null) {
                // The class name is stored so parseActionData can load it again with
                // Class.forName.
                this.classOf = classOf.name
                this.actionData = Gson().toJson(actionData)
            }
        }

        public fun build(): HistoryItem = HistoryItem(type, keyword, classOf, actionData)
    }
}
