package com.flurry.android.marketing.core;

import android.os.Handler;

import com.flurry.android.FlurryModule;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the marketing module; keeps the handler its callbacks would run on.
 */
public final class FlurryMarketingCoreModule implements FlurryModule {
    private static Handler callbackHandler;

    public static void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }
}
