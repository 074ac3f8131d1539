package com.yahoo.android.yconfig;

import android.app.Application;
import android.content.res.Resources;
import android.provider.Settings;

import localserver.ConfigServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The application of tests that point the SDKs' server settings (string resources) at servers on
 * this machine: a string set here replaces the resource's value.
 */
public class LoopbackSettings extends Application {

    private static final Map<Integer, String> settings = new HashMap<>();
    private Resources resources;

    private static ConfigServer configServer;
    private static String configEndpoint;

    public static void set(int stringResId, String value) {
        settings.put(stringResId, value);
    }

    /**
     * Points the config SDK at one traffic splitter stand-in for the whole test run: the SDK keeps
     * its instance and the endpoint it resolved for the life of the process.
     */
    public static synchronized void useConfigStandIn() throws IOException {
        if (configServer == null) {
            configServer = new ConfigServer();
            configEndpoint = "http://127.0.0.1:" + configServer.start(0) + "/config";
        }
        set(R.string.CUSTOMIZE_ENDPOINT_URL, configEndpoint);
    }

    /**
     * A device has an Android id; the cookie provider the SDKs share waits for it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    String value = settings.get(id);
                    return value != null ? value : super.getString(id);
                }
            };
        }
        return resources;
    }
}
