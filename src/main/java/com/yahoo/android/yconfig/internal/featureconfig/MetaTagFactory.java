/*
 * Maps reserved config keys to MetaTagType values and builds the MetaTag that resolves each type
 * from a ConfigContext. FeatureMetaTagProcessor first calls metaTagTypeForString on a key and, for
 * any type other than none, calls getTagForType. A null tag from getTagForType means the key
 * cannot be resolved.
 */
package com.yahoo.android.yconfig.internal.featureconfig;

import com.yahoo.android.yconfig.internal.SdkInfo;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.DeviceTypeMetaTag;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.EnvironmentMetaTag;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.LocaleMetaTag;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.MetaTag;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.VersionMetaTag;

import java.util.List;

public class MetaTagFactory {
    /**
     * Returns null when delegate is null, when the type is none, or when a version-based type has
     * no version string; locale, environment and device-type tags are built even if their value is
     * null.
     */
    public static MetaTag getTagForType(String packageName, MetaTagType type, ConfigContext delegate) {
        if (delegate == null) {
            return null;
        }

        switch(type) {
            case MetaTagTypeTypeOSVersion:
            case MetaTagTypeSdkVersion:
            case MetaTagTypeApiLevel:
            case MetaTagTypeTypeAppVersion: {
                String versionString = null;
                if (type == MetaTagType.MetaTagTypeTypeOSVersion) {
                    versionString = delegate.getCurrentOSVersion();
                } else if (type == MetaTagType.MetaTagTypeTypeAppVersion) {
                    versionString = delegate.getCurrentAppVersion();
                } else if (type == MetaTagType.MetaTagTypeSdkVersion) {
                    // Compares each SDK's package name to packageName ignoring case, with no early
                    // exit, so if several entries match, the last one's version is used.
                    List<SdkInfo> sdkVersions = delegate.getSdks();
                    if (sdkVersions != null) {
                        for (SdkInfo sdkVersion : sdkVersions) {
                            if (sdkVersion.getPackageName().equalsIgnoreCase(packageName)) {
                                versionString = sdkVersion.getVersion();
                            }
                        }
                    }
                } else {
                    // Only the API-level type reaches this branch.
                    versionString = delegate.getBuildVersion();
                }
                // A null string here, such as an SDK not listed in the context, yields no tag,
                // which the processor turns into an empty value.
                if (versionString == null){
                    return null;
                }
                return new VersionMetaTag(versionString);
            }
            case MetaTagTypeTypeLocale: {
                return new LocaleMetaTag(delegate.getCurrentLocale());
            }
            case MetaTagTypeTypeEnvironment: {
                return new EnvironmentMetaTag(delegate.getConfigEnvironment());
            }
            case MetaTagTypeTypeDeviceType: {
                return new DeviceTypeMetaTag(delegate.getDeviceType());
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Whole-key, case-insensitive match on the reserved names; anything else, including near
     * misses such as "_env", is the none type. The string must not be null.
     */
    public static MetaTagType metaTagTypeForString(String string) {
        if (string.equalsIgnoreCase("__os_version")) {
            return MetaTagType.MetaTagTypeTypeOSVersion;
        } else if (string.equalsIgnoreCase("__env")) {
            return MetaTagType.MetaTagTypeTypeEnvironment;
        } else if (string.equalsIgnoreCase("__locale")) {
            return MetaTagType.MetaTagTypeTypeLocale;
        } else if (string.equalsIgnoreCase("__device_type")) {
            return MetaTagType.MetaTagTypeTypeDeviceType;
        } else if (string.equalsIgnoreCase("__app_version")) {
            return MetaTagType.MetaTagTypeTypeAppVersion;
        } else if (string.equalsIgnoreCase("__sdk_version")) {
            return MetaTagType.MetaTagTypeSdkVersion;
        } else if (string.equalsIgnoreCase("__api_level")) {
            return MetaTagType.MetaTagTypeApiLevel;
        } else {
            return MetaTagType.MetaTagTypeTypeNone;
        }
    }

}
