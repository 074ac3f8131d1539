/*
 * Handles the result of setting a guid with an esid. On success it stores the returned guid and
 * esid, clears elsid, rebuilds cookieData, answers the caller and notifies observers. On failure
 * it only reports status 4.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

class EsidGuidCallback implements InternalCallback.InternalAccountIdentifiersSetCallback {

    final EsidGuidRunnable runnable;

    EsidGuidCallback(EsidGuidRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCompleted(int status, String outputGuid, String outputEsid, String outputElsid) {
        // The rebuild happens first, so both the callback and the observers see cookieData with
        // the new identifiers.
        if (0 == status) {
            runnable.outer.guid = outputGuid;
            runnable.outer.esid = outputEsid;
            runnable.outer.elsid = "";

            runnable.outer.cookieData = BCookieProviderImpl.rebuildCookieData(runnable.outer, runnable.outer.cookieData);
            if(runnable.callback != null) {
                runnable.callback.onCompleted(0, runnable.provider);
            }

            BCookieProviderImpl.notifyCookieObservers(runnable.outer, null);
        } else {
            if(runnable.callback != null) {
                runnable.callback.onCompleted(4, runnable.provider);
            }
        }
    }
}
