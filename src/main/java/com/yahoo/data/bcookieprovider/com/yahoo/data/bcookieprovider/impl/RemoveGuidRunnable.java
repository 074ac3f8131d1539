/*
 * Queued on cookiesAvailableQueue by removeGuid, it asks the account identifier manager to remove
 * the guid, passing the current esid and elsid. RemoveGuidCallback takes the answer.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.BCookieProvider;

class RemoveGuidRunnable implements Runnable {
    final BCookieProvider.CompletionCallback callback;
    final BCookieProviderImpl outer;
    final BCookieProviderImpl provider;

    RemoveGuidRunnable(BCookieProviderImpl self, BCookieProvider.CompletionCallback callback, BCookieProviderImpl provider) {
        outer = self;
        this.callback = callback;
        this.provider = provider;
    }

    @Override
    public void run() {
        // An empty guid is passed, together with the esid and elsid read from the provider when
        // the task runs.
        final String guid = "";

        outer.accountIdentifiersManager.removeGuid(guid, outer.esid, outer.elsid, new RemoveGuidCallback(this));
    }
}
