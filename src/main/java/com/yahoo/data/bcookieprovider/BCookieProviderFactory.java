package com.yahoo.data.bcookieprovider;

import android.content.Context;
import android.net.Uri;

import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.BCookieProviderImpl;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Provides a global default instance of the BCookieProvider.
 */
public class BCookieProviderFactory {
    /**
     * volatile is required by the double-checked locking below. Without it, another thread could
     * see a non-null reference before construction has finished. setDefault can replace the
     * instance at any time.
     */
    private static volatile BCookieProviderImpl defaultInstance;
    /**
     * Get a default instance of {@link BCookieProvider}
     * @param context the android context to configure the instance with
     * @return the default configured instance
     */
    public static BCookieProvider getDefault( Context context ) {
        // The context is used only by the call that creates the instance. Later calls get the
        // existing instance whatever context they pass.
        if ( defaultInstance == null ) {
            synchronized (BCookieProviderFactory.class) {
                if ( defaultInstance == null ) {
                    defaultInstance = new BCookieProviderImpl(context);
                }
            }
        }
        return defaultInstance;
    }
    /**
     * Get a default instance of {@link BCookieProvider}
     * @param context the android context to configure the instance with
     * @param configuration the configuration of type {@link Properties}
     * @return the default configured instance
     */
    public static BCookieProvider getConfiguredDefault(Context context, Properties configuration) {
        if ( defaultInstance == null ) {
            synchronized (BCookieProviderFactory.class) {
                if ( defaultInstance == null ) {
                    defaultInstance = new BCookieProviderImpl(context, configuration);
                }
            }
        } else {
            // Only "1" or "true", in any case, mean opted out. "yes" or "true " with a trailing
            // space do not.
            String optout_string = configuration.getProperty(BCookieProvider.CONFIG_OPTION_TARGETING_OPT_OUT, "0");
            boolean optOutNewValue = (optout_string.equalsIgnoreCase("1") || optout_string.equalsIgnoreCase("true")) ? true : false;
            synchronized (BCookieProviderFactory.class){
                // Only a change from not opted out to opted out is applied, followed by a refresh
                // with no completion callback. Any other configuration given to an existing
                // instance, including opting back in, is ignored.
                if ( ! defaultInstance.getConfigOptout() && optOutNewValue) {
                    defaultInstance.updateConfig(configuration);
                    defaultInstance.refresh(null);
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Does nothing.
     */
    public static void wipe() {
        return;
    }

    /**
     * Sets the Defaults for the {@link BCookieProviderFactory#defaultInstance}
     * @param bCookieProvider - the instance to use as default
     *
     */
    protected static void setDefault(BCookieProvider bCookieProvider) {
        synchronized (BCookieProviderFactory.class) {
            // A provider that is not a BCookieProviderImpl throws ClassCastException here.
            defaultInstance = (BCookieProviderImpl)bCookieProvider;
        }
    }
    /**
     * Joins a list of string to tokenise with a separator.
     * @param cookies the list of strings to join together
     * @param ch the separator
     * @return the join with separator
     */
    private static String join(Collection<?> cookies, char ch){
        StringBuilder sb = new StringBuilder("");
        int size = cookies.size();
        int index = 0;
        // The separator goes only between items: ["a=1","b=2"] with ';' gives "a=1;b=2", and an
        // empty collection gives an empty string.
        for ( Object obj : cookies){
            sb.append(obj.toString());
            index ++;
            if ( index < size){
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Used to generate a CookieHeader based on given cookie and URI.
     * @param cookieStore the cookiestore to read cookies from
     * @param uri the URI to match cookies against.
     * @return the joined String of matched cookies from CookieStore
     */
    public static String generateCookieHeader(CookieStore cookieStore, Uri uri){
        if(cookieStore == null)
            return "";
        // A set, so identical name=value pairs are sent once, and the order within the header is
        // unspecified.
        Set<String> cookieStrings = new HashSet<>();
        if ( (uri != null) && ( ! Utils.isEmpty(uri.getHost()) )) {
            String host = uri.getHost();
            for (HttpCookie cookie: cookieStore.getCookies()) {
                if ( ! cookie.hasExpired()) {
                    String cookieDomain = cookie.getDomain();
                    // A cookie with no domain is sent to every host.
                    if ( Utils.isEmpty(cookieDomain) || hostMatchesDomain(host, cookieDomain)) {
                        cookieStrings.add(cookie.getName() + "=" + cookie.getValue());
                    }
                    // BX is added whenever the host lacks ".yahoo.com", even if the B cookie's own
                    // domain did not match the host.
                    if ( cookie.getName().equalsIgnoreCase(BCookieProvider.BCOOKIE_NAME) && ( ! host.contains(".yahoo.com") )) {
                        cookieStrings.add("BX=" + cookie.getValue());
                    }
                }
            }
        } else {
            // With a null URI, or one without a host, every unexpired cookie is sent without
            // domain filtering.
            for (HttpCookie cookie: cookieStore.getCookies()) {
                if ( ! cookie.hasExpired())
                    cookieStrings.add(cookie.getName() + "=" + cookie.getValue());
            }
        }
        return join(cookieStrings, ';');
    }

    /**
     * Checks whether a host is the given cookie domain or one of its subdomains.
     * @param host the host name of the URI
     * @param domain the cookie domain, with or without a leading dot
     * @return true if the host lies within the domain
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        String h = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        // Requiring the dot keeps "badexample.com" from matching "example.com", while
        // "a.example.com" matches ".example.com" once the leading dot is dropped.
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * This generates a new cookies string after merging an existing cookiestore with provided cookies.
     * Cookies in the CookieStore take precedence over the provided ones.
     * @param cookieStore the existing CookieStore
     * @param cookies the cookies to merge with the cookistore
     * @param uri the uri to use to match cookies
     * @return the joined String of matched cookies from CookieStore
     */
    public static String generateCookieHeader(CookieStore cookieStore, List<HttpCookie> cookies, Uri uri){
        if(cookies == null || cookies.size() == 0){
            return generateCookieHeader(cookieStore, uri);
        }
        List<HttpCookie> mergedCookies = mergeCookies(cookieStore, cookies);
        CookieManager cookieManager = new CookieManager();
        CookieStore tempCookieStore = cookieManager.getCookieStore();
        for(HttpCookie cookie: mergedCookies){
            // The merge goes into a fresh store, so the caller's CookieStore is not modified.
            tempCookieStore.add(null,cookie);
        }
        return generateCookieHeader(tempCookieStore, uri);
    }

    /**
     * Merge the cookies in the given Cookie Store with the existing set of cookies. Existing
     * Cookies have the same name are replaced by the cookies in the CookieStore
     * @param cookieStore the CookieStore whose cookies take precedence
     * @param cookies the existing list of cookies
     * @return merged List of {@link HttpCookie} list
     */
    private static List<HttpCookie> mergeCookies(CookieStore cookieStore, List<HttpCookie> cookies){
        if(cookieStore == null && cookies == null){
            return null;
        }
        if(cookieStore == null || cookieStore.getCookies() == null){
            return cookies;
        }
        if(cookies == null){
            return cookieStore.getCookies();
        }
        // cookies in cookiestore to take higher priority
        Map<String, HttpCookie> cookieMap = new HashMap<>();
        // Cookies are keyed by name only, so same-named cookies with different domains or paths
        // collapse to one. Store cookies are put last and so replace the provided ones.
        for(HttpCookie eachCookie: cookies){
            cookieMap.put(eachCookie.getName(), eachCookie);
        }
        for(HttpCookie eachCookie: cookieStore.getCookies()){
            cookieMap.put(eachCookie.getName(), eachCookie);
        }
        return new ArrayList<>(cookieMap.values());
    }

}
