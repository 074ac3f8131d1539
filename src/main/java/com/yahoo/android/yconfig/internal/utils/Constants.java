/*
 * Holds string keys and fixed values shared by the config and experiment code. Each one is a
 * compile-time constant that callers inline, so changing a value requires recompiling every class
 * that uses it.
 */
package com.yahoo.android.yconfig.internal.utils;

public class Constants {
    public static final String KEY_EMER_OVERRIDE = "__OVERRIDE";

    public static final String KEY_CONFIG_START_TS = "_ycinit";
    public static final String KEY_CONFIG_UPDATE_TS = "_ycupd";
    public static final String KEY_CONFIG_EXP_REQUEST_LATENCY = "_exprt";
    public static final String KEY_CONFIG_EXP_REQUEST_ID = "_exprid";
    public static final String KEY_CONFIG_CHANGE_INDEX = "changeIndex";
    public static final String KEY_CONFIG_UPDATE_CHANGE_INDEX = "_ycupdidx";
    public static final String KEY_CONFIG_INUSE_CHANGE_INDEX = "_ycidx";

    public static final String KEY_OPTIN_COMMAND = "_yconfigoptincommand";
    public static final String KEY_OPTIN_EXPNAME = "_yconfigoptinexp";
    public static final String KEY_OPTIN_BUCKETNAME = "_yconfigoptinbucket";

    // killswitch timer key
    public static final String KILLSWITCH_NAG_TIME = "killswitch_nag_time";

    // OPT IN action string
    public static final String OPT_IN_ACTION = "com.yahoo.android.yconfig.optin_message";

    public static final String VALUE_CONFIG_CHANGE_INDEX_0 = "0";

    // caching key
    public static final String YCONFIG_FILE_SUFFIX = ".experiments";

    public static final String KEY_EXPERIMENTS = "experiments";
    public static final String KEY_VARIANTS = "variants";
    public static final String KEY_ASSIGNED_BUCKET = "assigned";
    public static final String KEY_DEFAULT_VARIANT = "default";

    public static final String KEY_CONFIG_EXP_DIAG = "expdiag";

    public static final String KEY_ERROR_COUNT = "_ycerrcnt";
    public static final String KEY_REQUEST_COUNT = "_ycreqcnt";

    public static final String KEY_LATEST_BUCKETS_SET = "_Tnew";
    public static final String KEY_ORIGINAL_BUCKETS_SET = "_t";

    /**
     * HTTP header names are case-insensitive, but Java string comparison is not, so any map lookup
     * by this key matches only this exact capitalised spelling.
     */
    public static final String KEY_ETAG = "Etag";
    /**
     * Spelled in lowercase, so the same case-sensitivity caution as KEY_ETAG applies to lookups by
     * this key.
     */
    public static final String KEY_CONFIG_EXP_REQUEST_ID_HEADER = "x-request-id";
    public static final String KEY_FEATURE_CONFIG = "feature";
    public static final String KEY_SMARTPHONE = "smartphone";
    public static final String KEY_TABLET = "tablet";

    // manager config list
    public static final String KEY_CONFIG_MANAGER_LIST = "list";
}
