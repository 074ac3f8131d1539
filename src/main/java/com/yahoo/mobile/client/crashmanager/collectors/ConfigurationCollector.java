package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

/**
 * The resources configuration in effect (locale, screen, orientation, ...).
 */
public final class ConfigurationCollector {

    public static String collectConfiguration(Context context) {
        return context.getResources().getConfiguration().toString();
    }

    private ConfigurationCollector() {
    }
}
