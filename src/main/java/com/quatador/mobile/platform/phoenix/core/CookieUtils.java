/*
 * Converts between HttpCookie lists, header-style cookie strings and a JSON array of {"name",
 * "value"} objects. It also checks one cookie string against an expected name and the login domain
 * from AuthConfig. The JSON helpers catch every exception and log it. They return partial results
 * or an empty string instead of throwing.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CookieUtils {
    // Convert list of cookie to cookie string
    static String cookiesToString(List<HttpCookie> cookies) {
        if (cookies == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (HttpCookie cookie : cookies) {
            sb.append(cookie.getName());
            sb.append("=");
            sb.append(cookie.getValue());
            sb.append(";");
        }
        return sb.toString();
    }

    // Convert json to list of cookie
    // If there is exception, we will return the cookies parsed so far
    static List<HttpCookie> parseCookieJson(String cookieJsonString) {
        List<HttpCookie> cookies = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(cookieJsonString);
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject json = jsonArray.getJSONObject(i);
                // HttpCookie.parse needs name=value text, so each pair is rebuilt before parsing.
                // A pair it rejects throws, which stops the loop and keeps the cookies parsed so
                // far.
                HttpCookie cookie = HttpCookie.parse(json.getString("name") + "=" + json.getString("value")).get(0);
                cookies.add(cookie);
            }
        } catch (Exception e) {
            PhoenixUtils.PhoenixLogger.logInfo("Utils", "parseJsonToCookieList: There is exception when parsing cookies");
        }
        return cookies;
    }

    /**
     * Returns "name=value" for the first entry whose name matches. No match, bad JSON or a null
     * name all give "".
     */
    static String findCookieStringByName(String cookieJsonString, String name) {
        try {
            JSONArray jsonArray = new JSONArray(cookieJsonString);
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject json = jsonArray.getJSONObject(i);
                final String cookieName = json.getString("name");
                final String cookieValue = json.getString("value");
                if (name.equals(cookieName)) {
                    return cookieName + "=" + cookieValue;
                }
            }
        } catch (Exception e) {
            PhoenixUtils.PhoenixLogger.logInfo("Utils", "findCookieStringFromJsonByName: There is exception when parsing cookies");
        }
        return "";
    }

    /**
     * True only if cookieString parses to exactly one cookie with the expected name, and that
     * cookie's domain is empty or fits the login domain.
     */
    static boolean isValidCookie(Context applicationContext, String cookieName, String cookieString) {
        if (TextUtils.isEmpty(cookieName)) {
            return false;
        }
        if (TextUtils.isEmpty(cookieString)) {
            return false;
        }
        List<HttpCookie> cookies;
        try {
            cookies = HttpCookie.parse(cookieString);
        } catch (Exception error) {
            PhoenixUtils.PhoenixLogger.logErrorWithThrowable("Utils", "isValidCookie: cookie string is not parsable", error);
            return false;
        }
        // A string that parses to several cookies, or to none, is rejected.
        if (cookies != null && cookies.size() == 1) {
            HttpCookie cookie = cookies.get(0);
            if (!cookieName.equals(cookie.getName())) {
                return false;
            }
            // if the domain of cookie is not the same as the domain of the host, fail validation
            final String cookieDomain = cookie.getDomain();
            final String hostDomain = AuthConfig.buildLoginDomain(applicationContext);
            // A host ending with the cookie domain passes, e.g. host login.example.com with cookie
            // domain .example.com. Otherwise the leading dot is dropped and the two must be equal,
            // e.g. host example.com with cookie .example.com becomes example.com and passes.
            if (!TextUtils.isEmpty(cookieDomain)
                    && !hostDomain.endsWith(cookieDomain)) {
                final String hostDomainNoDot = hostDomain;
                final String cookieDomainNoDot = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
                return hostDomainNoDot.equals(cookieDomainNoDot);
            }
            return true;
        }
        return false;
    }
}
