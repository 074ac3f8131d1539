/*
 * Reads the privacy domain's latest "configuration" JSON object from the config manager and passes
 * it to ACookieProvider; it runs on a background thread started by SetupListener.
 */
package com.yahoo.android.yconfig.privacy;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.android.yconfig.ConfigManager;

import org.json.JSONObject;

class SetupTask implements Runnable {
    final SetupListener listener;

    SetupTask(SetupListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConfigManager configManager = ConfigManager.getInstance(listener.context);
        JSONObject json = configManager.getDomainConfig("com.quatador.mobile.privacy").getLatestJSONObject("configuration");
        // When no configuration is available, the provider is left untouched.
        if (json == null) {
            return;
        }
        ACookieProvider.getInstance(listener.context).onConfigurationChanged(json);
    }
}
