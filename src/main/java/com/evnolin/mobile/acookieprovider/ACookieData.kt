/*
 * Holds an A1 and an A3 cookie string, each in Set-Cookie attribute form, and converts between
 * them, a string set and parsed HttpCookie objects. fromStringSet and toStringSet pair the strings
 * with a set. The HttpCookie properties reparse on every access. a1sCookieString derives an A1S
 * variant using the two companion helpers that rewrite semicolon-separated attributes.
 */
package com.evnolin.mobile.acookieprovider

import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting
import java.net.HttpCookie

@OpenForTesting
class ACookieData(val a1CookieString: String, val a3CookieString: String) {
    companion object {
        const val A1_COOKIE_NAME = "A1"
        const val A1S_COOKIE_NAME = "A1S"
        const val A3_COOKIE_NAME = "A3"

        private fun parseCookie(cookieString: String): HttpCookie {
            // Prefixes the header name so HttpCookie.parse reads the string as a Set-Cookie
            // header; only the first parsed cookie is returned.
            return HttpCookie.parse("Set-Cookie: $cookieString")[0]
        }

        internal fun fromStringSet(cookieStringSet: Set<String>): ACookieData? {
            var a1 : String? = null
            var a3 : String? = null

            // Matches by prefix, checking A1 before A3; when several strings match the same
            // branch, the one iterated last wins.
            for (cookieString in cookieStringSet) {
                when {
                    cookieString.startsWith(A1_COOKIE_NAME) -> {
                        a1 = cookieString
                    }
                    cookieString.startsWith(A3_COOKIE_NAME) -> {
                        a3 = cookieString
                    }
                }
            }

            // Both cookies are required; a set holding only one of them yields null.
            if (a1 == null || a3 == null) {
                return null
            }

            return ACookieData(a1, a3)
        }

        /**
         * Drops every segment whose trimmed name before the first = equals the given name,
         * ignoring case, and keeps the others with their spacing, e.g. "A1=v; Path=/; HttpOnly"
         * without HttpOnly gives "A1=v; Path=/".
         */
        internal fun removeAttributeFromCookieString(cookieString: String, attributeNameToRemove : String): String {
            val builder = StringBuilder()
            val cookieSplitList = cookieString.split(";").filter { it.trim().isNotEmpty() }
            for (str in cookieSplitList) {
                val attributeName = str.split("=")[0];
                if (!attributeName.trim().equals(attributeNameToRemove, ignoreCase = true)) {
                    builder.append(str).append(";")
                }
            }
            return builder.toString().removeSuffix(";")
        }

        /**
         * Rewrites every matching segment as its original name text plus =value, or appends "
         * name=value" when none matched, e.g. "A1=v; Max-Age=10" with max-age and 20 gives "A1=v;
         * Max-Age=20".
         */
        internal fun updateAttributeInCookieString(cookieString: String, attributeName : String, attributeValue: String): String {
            val builder = StringBuilder()
            var attributeAdded = false
            val cookieSplitList = cookieString.split(";").filter { it.trim().isNotEmpty() }
            for (str in cookieSplitList) {
                val attribute = str.split("=")[0];
                if (attribute.trim().equals(attributeName, ignoreCase = true)) {
                    builder.append(attribute).append("=").append(attributeValue).append(";")
                    attributeAdded = true
                } else {
                    builder.append(str).append(";")
                }
            }
            if (!attributeAdded) {
                builder.append(" ").append(attributeName).append("=").append(attributeValue).append(";")
            }
            return builder.toString().removeSuffix(";")
        }
    }

    val a1CookieHttpCookie: HttpCookie
        get() = parseCookie(a1CookieString)

    // Transform A1 cookie string into A1S cookie string by setting HttpOnly to false and replacing name with A1S
    val a1sCookieString: String
        get() {
            // Example: "A1=v; Domain=d; HttpOnly" loses HttpOnly, then the A1 segment, leaving "
            // Domain=d", and becomes "A1S=v; Domain=d".
            val cookieStringWithHttpOnlyRemoved = removeAttributeFromCookieString(a1CookieString, "HttpOnly")
            val cookieStringWithA1ReplacedWithA1S = removeAttributeFromCookieString(cookieStringWithHttpOnlyRemoved, A1_COOKIE_NAME)
            val a1sCookieLine = A1S_COOKIE_NAME + "=" + a1CookieHttpCookie.value
            return if (cookieStringWithA1ReplacedWithA1S.isNotEmpty()) "$a1sCookieLine;$cookieStringWithA1ReplacedWithA1S" else a1sCookieLine
        }

    val a3CookieHttpCookie: HttpCookie
        get() = parseCookie(a3CookieString)

    /**
     * The result is the form that fromStringSet reads back into the same pair.
     */
    internal fun toStringSet(): Set<String> {
        val cookieStringSet = HashSet<String>()
        cookieStringSet.add(a1CookieString)
        cookieStringSet.add(a3CookieString)
        return cookieStringSet
    }
}
