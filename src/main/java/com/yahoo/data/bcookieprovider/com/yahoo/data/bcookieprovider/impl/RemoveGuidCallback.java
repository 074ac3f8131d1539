/*
 * Handles the result of removing the guid. On success it clears guid, takes the returned esid and
 * elsid, rebuilds cookieData, answers the caller and notifies observers. On failure it only
 * reports status 5.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

class RemoveGuidCallback implements InternalCallback.InternalAccountIdentifiersSetCallback {

    final RemoveGuidRunnable runnable;

    RemoveGuidCallback(RemoveGuidRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCompleted(int status, String outputGuid, String outputEsid, String outputElsid) {
        // Unlike the set callbacks, it keeps esid and elsid as returned and clears only guid.
        if (0 == status) {
            runnable.outer.esid = outputEsid;
            runnable.outer.elsid = outputElsid;
            runnable.outer.guid = "";

            runnable.outer.cookieData = BCookieProviderImpl.rebuildCookieData(runnable.outer, runnable.outer.cookieData);
            if (runnable.callback != null) {
                runnable.callback.onCompleted(0, runnable.provider);
            }

            BCookieProviderImpl.notifyCookieObservers(runnable.outer, null);
        } else {
            if (runnable.callback != null) {
                runnable.callback.onCompleted(5, runnable.provider);
            }
        }
    }
}
