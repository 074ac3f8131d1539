/*
 * Queued on cookiesAvailableQueue by setGuidWithElsid, it passes the guid and elsid to the account
 * identifier manager, with ElsidGuidCallback to take the answer. The outer and provider fields
 * both hold the provider.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.BCookieProvider;

class ElsidGuidRunnable implements Runnable {

    final BCookieProviderImpl outer;
    final String guid;
    final String elsid;
    final BCookieProvider.CompletionCallback callback;
    final BCookieProviderImpl provider;

    ElsidGuidRunnable(BCookieProviderImpl self, String givenGuid, String encryptedElsid,
                      BCookieProvider.CompletionCallback completionCallback, BCookieProviderImpl provider) {
        outer = self;
        guid = givenGuid;
        elsid = encryptedElsid;
        callback = completionCallback;
        this.provider = provider;
    }

    @Override
    public void run() {
        // The whole result path, including observer notification, is left to ElsidGuidCallback.
        outer.accountIdentifiersManager.setGuidWithElsid(guid, elsid, new ElsidGuidCallback(this));
    }
}
