package com.yahoo.mobile.client.android.monocle.plugin;

/**
 * Wrapper for app resources.
 */
public final class R {

    private R() {
    }

    public static final class string {
        public final static int app_name = 0x7f100067;

        private string() {
        }
    }
}
