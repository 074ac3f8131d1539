package com.yahoo.android.yconfig.privacy;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.yahoo.android.yconfig.ConfigManager;

/**
 * Lazily created singleton. getInstance is synchronized, so concurrent first calls share one
 * instance.
 */
public class PrivacyConfig {
    @VisibleForTesting
    static PrivacyConfig instance;

    private PrivacyConfig() {
    }

    /**
     * Singleton method to get an instance of the {@link PrivacyConfig}
     *
     * @return an instance of {@link PrivacyConfig}
     */
    public static synchronized PrivacyConfig getInstance() {
        if (instance == null) {
            instance = new PrivacyConfig();
        }
        return instance;
    }

    /**
     * Initialize the Config/Privacy module and register itself.
     *
     * @param context The context under which to initialize Privacy Config.
     */
    public void initialize(Context context) {
        // This name must match the one SetupTask passes to getDomainConfig, or the task reads a
        // different domain's config.
        ConfigManager.getInstance(context).registerSdkIntoYconfig("com.quatador.mobile.privacy", "1");
        ConfigManager.getInstance(context).registerListener(new SetupListener(this, context));
    }
}
