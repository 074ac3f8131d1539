/*
 * Parses a response.links JSON object into the terms-of-service and privacy URLs. fromJson throws
 * JSONException when the text is malformed or the response or links object is missing. An absent
 * utos or privacy key produces an empty string through optString.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

class LegalLinks {
    private String utosUrl;
    private String privacyUrl;

    static LegalLinks fromJson(String linksResponse) throws JSONException {
        JSONObject root = new JSONObject(linksResponse);
        JSONObject response = root.getJSONObject("response");
        JSONObject linksJsonObject = response.getJSONObject("links");
        LegalLinks legalLinks = new LegalLinks();
        legalLinks.utosUrl = linksJsonObject.optString("utos");
        legalLinks.privacyUrl = linksJsonObject.optString("privacy");
        return legalLinks;
    }

    String getUtosUrl() {
        return utosUrl;
    }

    String getPrivacyUrl() {
        return privacyUrl;
    }
}
