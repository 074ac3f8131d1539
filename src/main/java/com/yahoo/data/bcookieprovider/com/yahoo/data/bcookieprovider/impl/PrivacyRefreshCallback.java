/*
 * Moves the privacy refresh result onto the provider's queue as a PrivacyRefreshRunnable, so the
 * provider state is updated there.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.data.bcookieprovider.internal.InternalCallback;

import java.net.HttpCookie;
import java.util.List;

class PrivacyRefreshCallback implements InternalCallback.PrivacyCookieChangeCallback {

    final ForceRefreshRunnable runnable;
    final int[] counter;

    PrivacyRefreshCallback(ForceRefreshRunnable runnable, int[] count) {
        this.runnable = runnable;
        counter = count;
    }

    @Override
    public void omCompleted(int err, final String oocValue, final List<HttpCookie> list) {

        // No count happens here; the runnable counts the branch after applying the values.
        runnable.provider.runAsync(new PrivacyRefreshRunnable(this, oocValue, list));
    }
}
