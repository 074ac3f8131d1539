/*
 * Parses Prism JSON with Gson into the raw PrismResult or PrismResultV2 models and maps them
 * through PrismResultConverter. The two string methods yield MNCPrismResult, and the stream method
 * yields MNCSearchResult instead. Each instance shares one Gson and one converter across all
 * calls.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.yahoo.mobile.client.android.monocle.model.MNCPrismResult
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResult
import com.yahoo.mobile.client.android.monocle.model.prism.PrismResultV2
import com.yahoo.mobile.client.android.monocle.network.converter.PrismResultConverter

import java.io.InputStream
import java.io.InputStreamReader

class MNCPrismResultParser {
    private val gson = Gson()
    private val converter = PrismResultConverter()

    fun parseV1(jsonString: String): MNCPrismResult {
        val parsedResult = gson.fromJson(jsonString, PrismResult::class.java)
        return converter.toPrismResult(parsedResult)
    }

    fun parseV2(jsonString: String): MNCPrismResult {
        val parsedResult = gson.fromJson(jsonString, PrismResultV2::class.java)
        return converter.toPrismResult(parsedResult)
    }

    fun parseV2AsSearchResult(inputStream: InputStream): MNCSearchResult {
        // The stream is always decoded as UTF-8. Nothing here closes the reader or the stream, so
        // the caller keeps ownership of it.
        val jsonReader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        // The explicit type argument makes the Java generic fromJson return PrismResultV2 rather
        // than a platform type, before it is passed to the converter.
        val parsedResult = gson.fromJson<PrismResultV2>(jsonReader, PrismResultV2::class.java)
        return converter.toSearchResult(parsedResult)
    }
}
