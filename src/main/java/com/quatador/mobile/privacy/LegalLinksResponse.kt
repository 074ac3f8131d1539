/*
 * Parses a JSON reply shaped as response.links.privacyDashboard and response.links.manageSellInfo,
 * each with link and description, into four nullable strings. fromJsonObject is the only way to
 * fill them, since their setters are private.
 */
package com.quatador.mobile.privacy

import org.json.JSONException
import org.json.JSONObject

internal class LegalLinksResponse {
    var privacyDashboardLink: String? = null
        private set
    var privacyDashboardDescription: String? = null
        private set
    var manageSellInfoLink: String? = null
        private set
    var manageSellInfoDescription: String? = null
        private set

    companion object {
        private val responseKey = "response"
        private val linksKey = "links"
        private val privacyDashboardKey = "privacyDashboard"
        private val manageSellInfoKey = "manageSellInfo"
        private val linkKey = "link"
        private val descriptionKey = "description"

        @Throws(JSONException::class)
        fun fromJsonObject(jsonObject: JSONObject?): LegalLinksResponse? {
            // Null input, or a response without links, yields null; a missing response object
            // makes getJSONObject throw JSONException to the caller.
            if (jsonObject != null && jsonObject.getJSONObject(responseKey).has(linksKey)) {
                val response = jsonObject.getJSONObject(responseKey)
                return LegalLinksResponse().apply {
                    val links = response.getJSONObject(linksKey)
                    val privacyDashboardObj = links.optJSONObject(privacyDashboardKey)
                    val manageSellInfoObj = links.optJSONObject(manageSellInfoKey)

                    // A missing section leaves its two fields null, while a missing link or
                    // description inside a present section becomes an empty string via optString.
                    privacyDashboardObj?.let {
                        privacyDashboardLink = privacyDashboardObj.optString(linkKey)
                        privacyDashboardDescription = privacyDashboardObj.optString(descriptionKey)
                    }

                    manageSellInfoObj?.let {
                        manageSellInfoLink = manageSellInfoObj.optString(linkKey)
                        manageSellInfoDescription = manageSellInfoObj.optString(descriptionKey)
                    }
                }
            }
            return null
        }
    }
}
