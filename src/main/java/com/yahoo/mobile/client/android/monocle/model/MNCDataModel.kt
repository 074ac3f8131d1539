package com.yahoo.mobile.client.android.monocle.model

import com.google.gson.Gson

/**
 * Base class for MNC data model classes.
 *
 * This base class implements the [toString] method to print the object details in JSON format via [Gson].
 */
open class MNCDataModel {

    /**
     * Gson serializes the subclass fields, so output follows their serialized names.
     */
    override fun toString(): String {
        return sGson.toJson(this)
    }

    companion object {
        private val sGson = Gson()
    }
}
