/*
 * Turns Uther search JSON, from either a string or a UTF-8 stream, into an UtherSearchResult with
 * Gson. It then wraps that result in a new UtherSearchResultConverter to produce an
 * MNCSearchResult. Each parse creates its own Gson and converter, so the parser holds no state
 * between calls.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.uther.UtherSearchResult
import com.yahoo.mobile.client.android.monocle.network.converter.UtherSearchResultConverter

import java.io.InputStream
import java.io.InputStreamReader

class MNCSearchResultParser {

    /**
     * Both parse overloads share the same conversion step and differ only in where the JSON comes
     * from.
     */
    fun parse(jsonString: String): MNCSearchResult
        = UtherSearchResultConverter(parseSearchResultJson(jsonString)).toSearchResult()

    fun parse(inputStream: InputStream): MNCSearchResult
        = UtherSearchResultConverter(parseSearchResultStream(inputStream)).toSearchResult()

    private fun parseSearchResultJson(jsonString: String): UtherSearchResult {
        val gson = Gson()
        return gson.fromJson(jsonString, UtherSearchResult::class.java)
    }

    private fun parseSearchResultStream(inputStream: InputStream): UtherSearchResult {
        // Bytes are always read as UTF-8. The stream is left open for the caller to close.
        val jsonReader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        val gson = Gson()
        return gson.fromJson(jsonReader, UtherSearchResult::class.java)
    }
}
