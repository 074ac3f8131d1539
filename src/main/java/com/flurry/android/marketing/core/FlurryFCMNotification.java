/*
 * Holds one lazily created ff subclass instance, reachable only through getInstance.
 */
package com.flurry.android.marketing.core;

import com.flurry.sdk.ff;

public final class FlurryFCMNotification extends ff {
    private static FlurryFCMNotification sInstance;

    private FlurryFCMNotification() {

    }

    /**
     * Synchronization keeps concurrent first calls from creating two instances.
     */
    public static synchronized FlurryFCMNotification getInstance() {
        if (sInstance == null) {
            sInstance = new FlurryFCMNotification();
        }
        return sInstance;
    }
}
