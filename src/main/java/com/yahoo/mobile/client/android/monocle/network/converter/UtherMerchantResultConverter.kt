/*
 * Builds a search result that lists merchants from a raw store search response. toSearchResult
 * first requires the response's result to be present. It then turns each store that has a name,
 * URL and id into an MNCSeller and pairs that list with the total hit count.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.uther.UtherSearchResult

internal class UtherMerchantResultConverter(private val utherSearchResult: UtherSearchResult) {

    private fun convertMerchants(): List<MNCSeller>? =
        utherSearchResult.result?.search?.stores?.mapNotNull {
            if (it.storeName == null || it.storeUrl == null || it.storeId == null) {
                null
            } else {
                MNCSeller.buildSeller {
                    setId(it.storeId)
                    setName(it.storeName)
                    // Numeric fields arrive as strings, and missing or unparsable values become 0.
                    // For example, "4.5" gives 4.5f and "n/a" gives 0f.
                    setRatingAvg(it.newRatingAvg?.toFloatOrNull() ?: 0f)
                    setRatingCount(it.ratingPeople?.toIntOrNull() ?: 0)
                    setUrl(it.storeUrl)
                    setLogoUrl(it.iconUri)
                    setProductCount(it.productCount?.toIntOrNull() ?: 0)
                    setProperty(it.property?.let { p -> p.toProperty() })
                    setStoreTags(it.storeTags ?: emptyList())
                }
            }
        }

    fun toSearchResult(): MNCSearchResult {
        // A missing result throws IllegalStateException instead of producing an empty seller list.
        utherSearchResult.result ?: throw IllegalStateException("result is null")
        return MNCSearchResult.Builder()
            .setSeller(convertMerchants())
            .setTotal(utherSearchResult.totalHitCount)
            .build()
    }
}
