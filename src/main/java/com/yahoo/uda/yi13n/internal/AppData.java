/*
 * Holds an immutable description of the app: its name, version, build number, type and whether it
 * came preinstalled. It is one of the data records built on DataCapsuleBase.
 */
package com.yahoo.uda.yi13n.internal;

public class AppData extends DataCapsuleBase {
    public final String mAppName;
    public final String mAppVersion;
    public final String mBuildNumber;
    public final String mAppType;
    public final boolean mPreInstalled;

    /**
     * Default record: every string is empty and preInstalled is false.
     */
    public AppData() {
        mAppName = "";
        mAppVersion = "";
        mBuildNumber = "";
        mAppType = "";
        mPreInstalled = false;
    }

    /**
     * Each string that Utils.isEmpty reports as empty is stored as "", so the four string fields
     * look the same as those filled by the default constructor.
     */
    public AppData(String name, String version, String buildNumber, String appType, boolean preInstalled)
    {
        if (Utils.isEmpty(name)) {
            mAppName = "";
        } else {
            mAppName = name;
        }

        if (Utils.isEmpty(version)) {
            mAppVersion = "";
        } else {
            mAppVersion = version;
        }

        if (Utils.isEmpty(buildNumber)) {
            mBuildNumber = "";
        } else {
            mBuildNumber = buildNumber;
        }

        if (Utils.isEmpty(appType)) {
            mAppType = "";
        } else {
            mAppType = appType;
        }

        mPreInstalled = preInstalled;
    }
}
