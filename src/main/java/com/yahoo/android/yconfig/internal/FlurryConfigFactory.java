/*
 * Returns the shared ConfigManagerImpl instance for the context by calling getInstance with true.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;

import com.yahoo.android.yconfig.ConfigManager;

public class FlurryConfigFactory {
    public static ConfigManager getDefault(Context context) {
        return ConfigManagerImpl.getInstance(context, true);
    }
}
