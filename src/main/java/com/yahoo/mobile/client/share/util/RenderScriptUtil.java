/*
 * Holds a single RenderScript context for the process. The first getInstance call creates it, and
 * every later caller gets the same one.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.renderscript.RenderScript;

/**
 * One RenderScript context for the app, made on first use.
 */
public class RenderScriptUtil {
    private static RenderScriptUtil instance;
    private final RenderScript renderScript;

    private RenderScriptUtil(Context context) {
        // The application context is used, so this long-lived singleton does not keep a passed-in
        // activity alive.
        renderScript = RenderScript.create(context.getApplicationContext());
    }

    public static synchronized RenderScriptUtil getInstance(Context context) {
        // Being synchronized, concurrent first calls create only one context; the Context passed
        // on later calls is ignored.
        if (instance == null) {
            instance = new RenderScriptUtil(context);
        }
        return instance;
    }

    public RenderScript getRenderScript() {
        return renderScript;
    }
}
