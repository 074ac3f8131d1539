/*
 * Stores the guid, esid and elsid returned by a forced account-identifier refresh directly on the
 * provider. It then counts one of the four completions of the round.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

class AccountIdentifiersRefreshCallback implements InternalCallback.AccountIdentifiersForceRefreshCallback {
    final ForceRefreshRunnable runnable;
    final int[] counter;


    AccountIdentifiersRefreshCallback(ForceRefreshRunnable runnable, int[] count) {
        this.runnable = runnable;
        counter = count;
    }

    @Override
    public void onCompleted(int err, String newGuid, String newEsid, String newElsid) {
        runnable.outer.guid = newGuid;
        runnable.outer.esid = newEsid;
        runnable.outer.elsid = newElsid;

        // These values go onto the provider rather than into the wrapper, because refreshTask
        // copies guid, elsid and esid from the provider fields.
        synchronized (counter) {
            counter[0]++;

            if (counter[0] == 4) {
                runnable.provider.runAsync(runnable.refreshTask);
            }
        }
    }
}
