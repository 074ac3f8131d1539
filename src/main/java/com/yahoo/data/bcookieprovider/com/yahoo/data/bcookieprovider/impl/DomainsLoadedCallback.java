/*
 * Receives the domains read from the disk cache and queues an ApplyDomainsTask on the refresh
 * task's PrivacyCookie with runAsync, so the state update runs as a queued task.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

import java.util.HashSet;

class DomainsLoadedCallback implements InternalCallback.DomainsCacheRetrivalCallback {
    DomainsLoadedCallback(DomainsRefreshTask task) {
        refreshTask = task;
    }

    public void onCompleted(int statusCode, HashSet<String> domains) {
        refreshTask.cookie.runAsync(new ApplyDomainsTask(this, domains));
    }

    final DomainsRefreshTask refreshTask;
}
