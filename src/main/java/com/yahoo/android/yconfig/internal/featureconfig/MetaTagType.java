package com.yahoo.android.yconfig.internal.featureconfig;

/**
 * The meta-tag keys a config value can be chosen by (see {@link MetaTagFactory#metaTagTypeForString}).
 */
public enum MetaTagType {
    MetaTagTypeTypeNone,
    MetaTagTypeTypeOSVersion,
    MetaTagTypeTypeEnvironment,
    MetaTagTypeTypeLocale,
    MetaTagTypeTypeDeviceType,
    MetaTagTypeTypeAppVersion,
    MetaTagTypeSdkVersion,
    MetaTagTypeApiLevel
}
