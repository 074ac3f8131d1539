package com.flurry.sdk;

import android.content.Context;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the SDK's application context, null until the agent is built.
 */
public final class ck {
    private static Context context;

    public static Context a() {
        return context;
    }

    public static void init(Context applicationContext) {
        context = applicationContext;
        bs.a().load(applicationContext);
    }

    private ck() {
    }
}
