/*
 * Applies a forced privacy refresh result, then counts the privacy branch as one of the round's
 * four completions.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import java.util.List;

class PrivacyRefreshRunnable implements Runnable {
    final PrivacyRefreshCallback callback;
    final String gdprValue;
    final List list;

    PrivacyRefreshRunnable(PrivacyRefreshCallback callback, String gdprValue, List list) {
        this.callback = callback;
        this.gdprValue = gdprValue;
        this.list = list;
    }

    @Override
    public void run() {
        // The live provider fields are set at once, so cookie stores built before refreshTask
        // already hold the new privacy cookies. The wrapper copy lets refreshTask detect the
        // change.
        callback.runnable.outer.gdprComplianceValue = gdprValue;
        callback.runnable.outer.privacyCookies = list;

        callback.runnable.wrapper.mOOCCookie = gdprValue;
        callback.runnable.wrapper.mOOCCookieList = list;

        synchronized (callback.counter) {
            callback.counter[0]++;

            if (callback.counter[0] == 4) {
                callback.runnable.provider.runAsync(callback.runnable.refreshTask);
            }
        }
    }
}
