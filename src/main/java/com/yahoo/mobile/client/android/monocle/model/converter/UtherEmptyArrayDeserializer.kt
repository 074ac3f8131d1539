package com.yahoo.mobile.client.android.monocle.model.converter

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.yahoo.mobile.client.android.monocle.model.uther.UtherCommonItem
import java.lang.reflect.Type

/**
 * The Uther API returns an array of maps for fields that may be empty, such as ec_cross_store_promotions
 * ie: [{"item":"b08173t4hv"},{"item":"b08173t4hv"}]
 * This gson deserializer handles that JsonElement and converts it into a List of UtherCommonItems
 */
class UtherEmptyArrayDeserializer : JsonDeserializer<List<UtherCommonItem>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<UtherCommonItem> {
        val list = mutableListOf<UtherCommonItem>()

        // Anything other than an array yields an empty list.
        if (json !is JsonArray) {
            // A non-array element yields an empty list rather than null.
            return list
        }

        // Loop through each item and create the corresponding object
        for (jsonElement in json.asJsonArray) {
            // Each element must be an object holding an "item" value; a non-object element or a
            // missing "item" key throws instead of being skipped.
            val itemElement = jsonElement.asJsonObject.get("item")
            val id = itemElement.asString
            // Order and duplicates are kept, so the example above gives two items with the same
            // id.
            list.add(UtherCommonItem(id))
        }

        return list
    }
}
