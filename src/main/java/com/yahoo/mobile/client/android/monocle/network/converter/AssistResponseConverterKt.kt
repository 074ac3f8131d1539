/*
 * Extension converters turn each AssistResultSet list into model objects and skip entries that
 * lack required fields. Each one returns null when its source list is null and leaves the
 * empty-list fallback to the caller.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionData
import com.yahoo.mobile.client.android.monocle.model.assist.AssistResultSet
import com.yahoo.mobile.client.android.monocle.util.StringUtils

/**
 * Keywords without a title are skipped. A count of "12" becomes 12, while a missing or non-numeric
 * count becomes 0.
 */
internal fun AssistResultSet.convertKeywords(): List<MNCSuggestionData>? {
    return this.keywords?.mapNotNull { keyword -> keyword.title?.let { title ->
        MNCSuggestionData.buildSuggestionData {
            setName(title)
            setCount(keyword.count?.toIntOrNull() ?: 0)
        }
    }}
}

/**
 * A category is kept only if it has an id, a name and a level that parses as an integer, so level
 * "2" passes and "top" drops it. The count falls back to 0.
 */
internal fun AssistResultSet.convertCategories(): List<MNCCategory>? {
    return this.categories?.mapNotNull { category ->
        if (category.id != null &&
            category.name != null &&
            category.level?.toIntOrNull() != null
        ) {
            MNCCategory.Builder()
                .setId(category.id)
                .setTitle(category.name)
                .setLevel(category.level.toInt())
                .setProductCount(category.count?.toIntOrNull() ?: 0)
                .build()
        } else {
            null
        }
    }
}

internal fun AssistResultSet.convertClusters(): List<MNCSuggestionData>? {
    return this.clusters?.mapNotNull { cluster ->
        cluster.name?.let { name ->
            MNCSuggestionData.buildSuggestionData {
                setName(name)
            }
        }
    }
}

/**
 * A seller is kept only when its URL is present, StringUtils yields a merchant id from that URL,
 * and both name and title are present. Logo and property may be null, and a missing store tag list
 * becomes empty.
 */
internal fun AssistResultSet.convertSellers(): List<MNCSeller>? {
    return this.sellers?.mapNotNull { seller ->
        val id = seller.url?.let(StringUtils::getMerchantIdFromUrl)
        if (id != null &&
            seller.name != null &&
            seller.title != null &&
            seller.url != null
        ) {
            MNCSeller.buildSeller {
                setId(id)
                setName(seller.name)
                setUrl(seller.url)
                setLogoUrl(seller.logo)
                setAssistText(seller.title)
                setProperty(seller.property?.toProperty())
                setStoreTags(seller.storeTag ?: listOf())
            }
        } else {
            null
        }
    }
}
