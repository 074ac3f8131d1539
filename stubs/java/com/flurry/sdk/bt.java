package com.flurry.sdk;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the event sent when the device id is ready.
 */
public final class bt extends cu {
    public static final String NAME = "com.flurry.android.sdk.IdProviderFinishedEvent";

    public bt() {
        super(NAME);
    }
}
