/*
 * Holds one lazily created fe subclass instance, reachable only through getInstance.
 */
package com.flurry.android.marketing.core;

import com.flurry.sdk.fe;

public final class FlurryADMNotification extends fe {
    private static FlurryADMNotification sInstance;

    private FlurryADMNotification() {
    }

    /**
     * Synchronization keeps concurrent first calls from creating two instances.
     */
    public static synchronized FlurryADMNotification getInstance() {
        if (sInstance == null) {
            sInstance = new FlurryADMNotification();
        }
        return sInstance;
    }
}
