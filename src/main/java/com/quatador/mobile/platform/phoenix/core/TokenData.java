/*
 * Holds the token fields parsed from a JSON token response.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

class TokenData {
    String accessToken;
    String idToken;
    String refreshToken;
    String cookies;
    String deviceSecret;
    String tcrumb;
    String expiresIn;

    static TokenData parse(String str) throws JSONException {
        TokenData res = new TokenData();
        JSONObject json = new JSONObject(str);
        // access_token is required, and getString throws JSONException if it is missing. The other
        // fields use optString, so a missing key gives an empty string and a numeric expires_in of
        // 3600 becomes the text 3600.
        res.accessToken = json.getString("access_token");
        res.refreshToken = json.optString("refresh_token");
        res.idToken = json.optString("id_token");
        res.cookies = json.optString("cookies");
        res.deviceSecret = json.optString("device_secret");
        res.tcrumb = json.optString("tcrumb");
        res.expiresIn = json.optString("expires_in");
        return res;
    }
}
