package com.flurry.sdk;

import android.os.Build;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): device checks and formatting.
 */
public final class em {

    /**
     * True when the device runs at least the given API level.
     */
    public static boolean a(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * The bytes as upper-case hex.
     */
    public static String a(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte one : bytes) {
            hex.append(String.format("%02X", one & 0xff));
        }
        return hex.toString();
    }

    private em() {
    }
}
