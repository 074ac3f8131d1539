/*
 * Immutable snapshot of device properties such as OS version, make, model, screen size, locale and
 * time zone offset, passed around as a DataCapsuleBase record.
 */
package com.yahoo.uda.yi13n.internal;

public class DeviceData extends DataCapsuleBase {
    public final String mOSversionNum;
    public final String mSystemName;
    public final String mDeviceMake;
    public final String mDeviceModel;
    public final String mScreenSize;
    public final String mPlatform;
    public final String mDeviceCountry;
    public final String mDeviceOrientation;
    public final String mLocale;
    public final String mTimezoneGMTOffset;

    /**
     * Default record with every field set to the empty string.
     */
    public DeviceData() {
        mOSversionNum = "";
        mSystemName = "";
        mDeviceMake = "";
        mDeviceModel = "";
        mScreenSize = "";
        mPlatform = "";
        mDeviceCountry = "";
        mDeviceOrientation = "";
        mLocale = "";
        mTimezoneGMTOffset = "";
    }

    /**
     * Unlike AppData, this stores each argument as given with no empty or null handling, so
     * callers must supply the final values. All ten parameters are Strings, so passing two in the
     * wrong order still compiles.
     */
    public DeviceData(String OSversionNum, String systemName, String deviceMake, String deviceModel, String screenSize, String platform, String deviceCountry, String deviceOrientation, String locale, String timezoneGMTOffset)
    {
        mOSversionNum = OSversionNum;
        mSystemName = systemName;
        mDeviceMake = deviceMake;
        mDeviceModel = deviceModel;
        mScreenSize = screenSize;
        mPlatform = platform;
        mDeviceCountry = deviceCountry;
        mDeviceOrientation = deviceOrientation;
        mLocale = locale;
        mTimezoneGMTOffset = timezoneGMTOffset;
    }
}
