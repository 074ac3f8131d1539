package com.yahoo.hkdeals;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.yahoo.hkdeals";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 423;
    public static final String VERSION_NAME = "7.0.0";
    public static final String GIT_COMMIT_SHA = "8871435af05863199159f3748a3d49a735e6f87a";
    public static final int SCREWDRIVER_BUILD_NUMBER = 423;
    public static final String UA_TEMPLATE = "ExampleMobileApp/%s (Android App; %s) (%s; %s; %s; %s/%s)";
    public static final int YEAR_BUILT = 2019;
    public static final int BUILD_ID = 5326411;
    public static final String SHADOWFAX_RIVENDELL_ENDPOINT = "https://api.push.example";
    public static final boolean ENABLE_FEEDBACK_SDK = true;
}
