/*
 * Holds the OOC consent string and the set of domains it is set on, and turns them into HttpCookie
 * lists. Every operation that changes them is queued with runAsync instead of running on the
 * caller's thread. Domain changes are saved through DiskCache. forceRefresh reloads domains from
 * that cache through DomainsRefreshTask and ApplyDomainsTask. Both forceRefresh and
 * privacyInfoChange rebuild the string from the consent record that PrivacyTrapsManager returns.
 * Results go to a PrivacyCookieChangeCallback with status 0, the string and the cookie list.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * When we talk about Privacy Cookie, we are talking about OOC cookie and its associated domains.
 * This is the owner of those two pieces of data. Calling methods of this class should be thread-safe.
 */
public class PrivacyCookie extends Actor {
    PrivacyCookie(QueueBase queueBase, Context context, DiskCache diskCache) {
        super("Privacy Cookie Actor", queueBase);
        mContext = context;
        mDiskCache = diskCache;
    }

    /**
     * Builds 12 characters: index 0 is always '1', and indexes 1 to 11 each encode one consent
     * key. A null or empty record gives "0". Example: {isGDPRJurisdiction=true,
     * coreEuConsent=optedOut} gives "11N0NNNNNNNN".
     */
    protected static String constructOOCCookie(Map<String, String> consentRecord) {
        if (consentRecord == null || consentRecord.size() == 0) {
            return "0";
        }

        char[] chars = new char[12];
        chars[0] = '1';
        chars[1] = consentToCookieChar("isGDPRJurisdiction", consentRecord);
        chars[2] = consentToCookieChar("nonEuConsent", consentRecord);
        chars[3] = consentToCookieChar("coreEuConsent", consentRecord);
        chars[4] = consentToCookieChar("oathAsThirdParty", consentRecord);
        chars[5] = consentToCookieChar("analysisOfCommunications", consentRecord);
        chars[6] = consentToCookieChar("preciseGeolocation", consentRecord);
        chars[7] = consentToCookieChar("crossDeviceMapping", consentRecord);
        chars[8] = consentToCookieChar("accountMatching", consentRecord);
        chars[9] = consentToCookieChar("searchHistory", consentRecord);
        chars[10] = consentToCookieChar("firstPartyAds", consentRecord);
        chars[11] = consentToCookieChar("contentPersonalization", consentRecord);

        return new String(chars);
    }

    /**
     * Returns null only for a null or empty string. Otherwise the first cookie uses the default
     * ".yahoo.com" domain, followed by one cookie per stored domain in HashSet order. Example:
     * three domains, one of them ".YAHOO.com", give three cookies, because the case-insensitive
     * check skips that one as a duplicate of the first.
     */
    protected static List<HttpCookie> constructOOCCookies(String oocCookie, HashSet<String> domains) {
        if (Utils.isEmpty(oocCookie)) {
            return null;
        }

        List<HttpCookie> result = new ArrayList<>();

        result.add(Utils.generateHTTPCookieObject("OOC", oocCookie, Constants.ONE_YR_SECONDS));

        if (domains != null) {
            for (String domain : domains) {
                if (!".yahoo.com".equalsIgnoreCase(domain)) {
                    result.add(Utils.generateHTTPCookieObject("OOC", oocCookie, domain, Constants.ONE_YR_SECONDS));
                }
            }
        }

        return result;
    }

    /**
     * A null or empty domain is dropped with no callback. Adding a domain that is already present
     * still saves and reports. Before any consent refresh, mOOCCookie is "", so the callback
     * receives a null list.
     */
    public void addDomain(final String domain, final InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (Utils.isEmpty(domain)) {
                    return;
                }
                mDomains.add(domain);

                mDiskCache.cacheDomainNames(mDomains);

                callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
            }
        });
    }

    /**
     * The same object is passed as both owner and cookie, so reading the domains and applying them
     * both act on this instance.
     */
    protected void forceRefresh(InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new DomainsRefreshTask(this, this, callback));
    }

    /**
     * Regenerates the OOC cookie from the current consent record and reports it to the
     * callback, if one is given.
     */
    protected void privacyInfoChange(final InternalCallback.PrivacyCookieChangeCallback callback) {
        // The consent record is read inside the queued task, so the string reflects consent when
        // the task runs, not when it was requested.
        runAsync(new Runnable() {
            @Override
            public void run() {
                Map<String, String> consentRecord = PrivacyTrapsManager.with(mContext).getConsentRecord();

                mOOCCookie = constructOOCCookie(consentRecord);

                if (callback != null) {
                    callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
                }
            }
        });
    }

    /**
     * Saves and reports only when the domain was actually in the set; an empty or absent domain
     * produces no callback.
     */
    public void removeDomain(final String domain, final InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (Utils.isEmpty(domain)) {
                    return;
                }
                if (mDomains.remove(domain)) {
                    mDiskCache.cacheDomainNames(mDomains);

                    callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
                }
            }
        });
    }

    /**
     * Case-insensitive: a missing or empty value gives 'N'. "optedIn" or "true" gives '1'.
     * "optedOut", "false" or any other value gives '0'.
     */
    private static char consentToCookieChar(String key, Map<String, String> consentRecord) {
        String val = consentRecord.get(key);
        if (Utils.isEmpty(val)) {
            return new Character('N');
        } else if (val.equalsIgnoreCase("optedIn")){
            return new Character('1');
        } else if (val.equalsIgnoreCase("optedOut")) {
            return new Character('0');
        } else if (val.equalsIgnoreCase("true")) {
            return new Character('1');
        } else if (val.equalsIgnoreCase("false")) {
            return new Character('0');
        }
        return new Character('0');
    }

    /**
     * Stays "" until privacyInfoChange or a forced refresh computes it from consent.
     */
    String mOOCCookie = "";
    Context mContext;
    DiskCache mDiskCache;
    /**
     * Changed only inside tasks queued through runAsync.
     */
    HashSet<String> mDomains = new HashSet<>();
}
