/*
 * Provides static calls that start or end a background session for a Context, each running the
 * same three guards in the same order before delegating.
 */
package com.flurry.android.bridge.background;

import android.content.Context;
import android.os.Build;

import com.flurry.sdk.ck;
import com.flurry.sdk.db;
import com.flurry.sdk.ed;

public class FlurryBackgroundAgent {
    private static final String TAG = FlurryBackgroundAgent.class.getSimpleName();

    public static void onEndBackgroundSession(Context context) {

        // Below API 16 the call logs and returns before the context is checked, so a null context
        // does not throw there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            db.b(TAG, "Device SDK Version older than 16");
            return;
        }

        if (context == null) {
            throw new NullPointerException("Null context");
        }

        // Requires ck.a() to be non-null, otherwise an IllegalStateException reaches the caller.
        if (ck.a() == null) {
            throw new IllegalStateException("Flurry SDK must be initialized before ending a session");
        }

        // Anything thrown past the guards is caught and logged, so only the guard checks can throw
        // to the caller.
        try {
            ed.a().b(context.getApplicationContext(), true, true);
        } catch (Throwable t) {
            db.a(TAG, "Error in ending background session", t);
        }
    }

    /**
     * Mirrors onEndBackgroundSession, calling a instead of b on ed.a().
     */
    public static void onStartBackgroundSession(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            db.b(TAG, "Device SDK Version older than 16");
            return;
        }

        if (context == null) {
            throw new NullPointerException("Null context");
        }

        if (ck.a() == null) {
            throw new IllegalStateException("Flurry SDK must be initialized before starting a session");
        }

        try {
            ed.a().a(context.getApplicationContext(), true, true);
        } catch (Throwable t) {
            db.a(TAG, "Error in starting background session", t);
        }
    }
}
