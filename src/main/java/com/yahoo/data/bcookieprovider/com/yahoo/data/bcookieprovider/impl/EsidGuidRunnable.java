/*
 * Queued on cookiesAvailableQueue by setGuidWitheSid, it hands the guid and esid to the account
 * identifier manager, and EsidGuidCallback takes the answer.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.BCookieProvider;

class EsidGuidRunnable implements Runnable {
    final BCookieProviderImpl outer;
    final String guid;
    final String esid;
    final BCookieProvider.CompletionCallback callback;
    final BCookieProviderImpl provider;

    EsidGuidRunnable(BCookieProviderImpl self, String givenGuid, String encryptedEsid,
                     BCookieProvider.CompletionCallback completionCallback, BCookieProviderImpl provider){
        outer = self;
        guid = givenGuid;
        esid = encryptedEsid;
        callback = completionCallback;
        this.provider = provider;
    }

    @Override
    public void run() {
        // Runs only after the cookies-available queue has been resumed, because of where
        // setGuidWitheSid queues it.
        outer.accountIdentifiersManager.setGuidWitheSid(guid, esid, new EsidGuidCallback(this));
    }
}
