/*
 * Turns a deep-link string into an MNCDeepLink: input containing "://" is treated as a full search
 * URL, and anything else as a bare query string. Both paths hand a URL to SearchUrlParser to get
 * the search conditions.
 */
package com.yahoo.mobile.client.android.monocle.deeplink

import android.net.Uri
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment

internal class MNCDeepLinkParser {

    private fun parseFromQueryString(input: String): MNCDeepLink {
        val urlToParse = "monocle://search?" + input

        val uri = Uri.parse(urlToParse)

        // A missing or unlisted property throws IllegalStateException.
        val property = when (val p = uri.getQueryParameter("property")) {
            "sas" -> MNCAppProperty.Sas
            "mall" -> MNCAppProperty.Store
            "auction" -> MNCAppProperty.Auction
            else -> throw IllegalStateException("Unsupported property $p")
        }

        val conditionData = SearchUrlParser(property).parseConditionData(urlToParse)

        return MNCDeepLink(
                MNCDeepLinkType.DataSourceFromQueryString,
                property,
                conditionData)
    }

    /**
     * The property argument is used only for full URLs; query strings name their own property.
     */
    fun parse(input: String, property: MNCAppProperty = MonocleEnvironment.config.appProperty) = when {
        input.contains("://") -> {
            val conditionData = SearchUrlParser(property).parseConditionData(input)

            MNCDeepLink(MNCDeepLinkType.SearchResult, property, conditionData)
        }
        else -> parseFromQueryString(input)
    }
}
