package com.yahoo.mobile.client.android.monocle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  //   Not recommended to use APPLICATION_ID in a library!
  //   Not recommended to use FLAVOR in a library!
  public static final boolean DEBUG            = false;
  public static final String  VERSION_NAME     = "5.4.0";
  public static final int     VERSION_CODE     = -1;
  public static final String  BUILD_TYPE       = "release";
  public static final String  TARGET           = "release";
  public static final String  FLAVOR           = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.yahoo.mobile.client.android.monocle";
  @Deprecated
  public static final String  APPLICATION_ID   = "com.yahoo.mobile.client.android.monocle";
}
