/*
 * Finishes a forced refresh of the privacy cookie once stored domains have been loaded. It
 * replaces the owner's domain set with a copy of the loaded set and rebuilds the OOC string from
 * the current consent record. It then reports the string and its cookie list to the refresh's
 * callback, if there is one. Owner, context and callback are all reached through the
 * DomainsLoadedCallback to DomainsRefreshTask chain.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.HashSet;
import java.util.Map;

class ApplyDomainsTask implements Runnable {
    ApplyDomainsTask(DomainsLoadedCallback callback, HashSet domains) {
        loadedCallback = callback;
        this.domains = domains;
    }

    public void run() {
        Logger.d("BCookieProvider", "Privacy Cookie force refresh got triggered");

        // Copying into a new set means later addDomain and removeDomain calls change the owner's
        // own set, not the one the disk cache handed over.
        loadedCallback.refreshTask.owner.mDomains = new HashSet<>(domains);

        Map<String, String> consentRecord = PrivacyTrapsManager.with(loadedCallback.refreshTask.owner.mContext).getConsentRecord();

        loadedCallback.refreshTask.owner.mOOCCookie = PrivacyCookie.constructOOCCookie(consentRecord);

        if (loadedCallback.refreshTask.callback != null) {
            // The string here is never empty ("0" or 12 characters), so the cookie list passed on
            // is never null.
            loadedCallback.refreshTask.callback.omCompleted(0,
                    loadedCallback.refreshTask.owner.mOOCCookie,
                    PrivacyCookie.constructOOCCookies(loadedCallback.refreshTask.owner.mOOCCookie,
                            loadedCallback.refreshTask.owner.mDomains));
        }
    }

    final DomainsLoadedCallback loadedCallback;
    final HashSet domains;
}
