package com.facebook.stetho;

import android.content.Context;

/**
 * Stand-in for com.facebook.stetho:stetho (not served by Maven Central here): the debug bridge to
 * desktop developer tools. There is no such bridge under this host, so starting it does nothing.
 */
public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
