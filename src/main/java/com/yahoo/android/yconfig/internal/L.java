/*
 * Holds a single constant, the "YCONFIG" tag string.
 */
package com.yahoo.android.yconfig.internal;

public class L {
    public static final String TAG = "YCONFIG";
}
