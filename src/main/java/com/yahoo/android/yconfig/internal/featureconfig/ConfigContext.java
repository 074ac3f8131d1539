/*
 * The device and app facts, collected by the caller, that config meta tags are compared with.
 * Every field except the environment is fixed at construction. The environment can be replaced
 * later, and later reads through the same object then see the new value.
 */
package com.yahoo.android.yconfig.internal.featureconfig;

import android.content.Context;

import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.internal.SdkInfo;

import java.util.List;

/**
 * The facts about this device and app that meta tags in a config are matched against.
 */
public class ConfigContext {

    private final Context context;
    private final String currentOSVersion;
    private final String currentAppVersion;
    /**
     * The list is stored as given, not copied, so changes the caller makes to it afterwards show
     * through getSdks.
     */
    private final List<SdkInfo> sdks;
    private final String deviceType;
    private final String buildVersion;
    private final String packageName;
    private final String currentLocale;
    /**
     * This is the only non-final field, so it is the one fact that can change after construction.
     */
    private Environment configEnvironment;

    public ConfigContext(Context context, String currentOSVersion, String currentAppVersion, List<SdkInfo> sdks,
                         String deviceType, String buildVersion, String packageName, String currentLocale,
                         Environment configEnvironment) {
        this.context = context;
        this.currentOSVersion = currentOSVersion;
        this.currentAppVersion = currentAppVersion;
        this.sdks = sdks;
        this.deviceType = deviceType;
        this.buildVersion = buildVersion;
        this.packageName = packageName;
        this.currentLocale = currentLocale;
        this.configEnvironment = configEnvironment;
    }

    public String getCurrentOSVersion() {
        return currentOSVersion;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public List<SdkInfo> getSdks() {
        return sdks;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The API level of the system, as text.
     */
    public String getBuildVersion() {
        // It is stored as text, so any comparison with version numbers has to parse it first.
        return buildVersion;
    }

    public String getCurrentLocale() {
        return currentLocale;
    }

    public Environment getConfigEnvironment() {
        return configEnvironment;
    }

    /**
     * Meta tags matched afterwards with this same context object use the new environment.
     */
    public void setConfigEnvironment(Environment configEnvironment) {
        this.configEnvironment = configEnvironment;
    }
}
