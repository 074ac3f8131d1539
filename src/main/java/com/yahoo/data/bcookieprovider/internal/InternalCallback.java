/*
 * Single-method callback interfaces through which asynchronous cookie, identifier and disk-cache
 * operations return results. Each method takes an int status code first, then the values. Member
 * interfaces of an interface are implicitly public and static whether or not they say so.
 */
package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;

public interface InternalCallback {
    public static interface DiskCacheBCookieStuffRetrivalCallback {
        public void onCompleted(int statusCode, String aimInB, int aimSource, String bCookieValue, String aoCookieValue);
    }

    public static interface InternalAOCookieSetCallback {
        public void onCompleted(int statusCode, String aoCookieName, String aoCookieValue, boolean isAOCookieSent, boolean isBCookieSent);
    }

    public static interface InternalBCookieSetCallback {
        public void onCompleted(int statusCode, String bCookieValue);
    }

    public static interface AOCookieForceRefreshCallback {
        public void onCompleted(int statusCode, String aoCookieName, String aoCookieValue, boolean isAOCookieSent, boolean isBCookieSent);
    }

    public static interface GPForceRefreshCallback {
        public void onCompleted(int statusCode, String hashedGAID, Boolean admoduleState);
    }

    /**
     * Implemented by DomainsLoadedCallback; the set it receives is copied by ApplyDomainsTask
     * before use.
     */
    public static interface DomainsCacheRetrivalCallback {
        public void onCompleted(int statusCode, HashSet<String> domains);
    }

    public static interface DiskCacheRetrivalCallback {
        public void onCompleted(int statusCode, String value);
    }

    /**
     * Its method is named omCompleted. PrivacyCookie always passes 0 as the status. ooc_cookies is
     * null whenever ooc_cookie is null or empty.
     */
    public static interface PrivacyCookieChangeCallback {
        public void omCompleted(int statusCode, String ooc_cookie, List<HttpCookie> ooc_cookies );
    }

    /**
     * This type and the next two share the signature (status, aim, di, adId) but are separate
     * types, so an implementation of one cannot be passed where another is expected.
     */
    public interface InternalAccountIdentifiersSetCallback {
        public void onCompleted(int statusCode, String aim, String di, String adId);
    }

    public interface AccountIdentifiersForceRefreshCallback {
        public void onCompleted(int statusCode, String aim, String di, String adId);
    }

    public interface DiskCacheAccountIdentifiersRetrivalCallback {
        public void onCompleted(int statusCode, String aim, String di, String adId);
    }

    /**
     * Has no public modifier, yet like the other members it is still implicitly public.
     */
    interface BCookieForceRefreshCallback {
        public void onCompleted(int statusCode, String bM, String aoM, String aim, String di, int source);
    }
}
