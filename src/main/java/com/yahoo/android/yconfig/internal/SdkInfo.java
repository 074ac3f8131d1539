/*
 * Holds an SDK's package name and version as fixed fields and renders them as
 * "packageName:version".
 */
package com.yahoo.android.yconfig.internal;

public class SdkInfo {

    private final String packageName;

    private final String version;

    public SdkInfo(String packageName, String version) {
        this.packageName = packageName;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }


    public String toString() {
        return packageName + ":" + version;
    }
}
