/*
 * Gates log calls by a static minimum level: each method goes on only when the configured level is
 * at or below its own. The level starts at NONE, so nothing passes until setLevel lowers it.
 */
package com.yahoo.mobile.client.android.mbox.util;

public class Log {
    /**
     * NONE is larger than every level below, so setting it blocks all five methods.
     */
    public static final int NONE        = 0xFFFF;

    public static final int VERBOSE     = 1;
    public static final int DEBUG       = 2;
    public static final int INFO        = 3;
    public static final int WARN        = 4;
    public static final int ERROR       = 5;

    private static int logLevel = NONE;

    /**
     * For example, setLevel(INFO) lets i, w and e through, since 3 <= 3, 4 and 5, but blocks d and
     * v.
     */
    public static void setLevel(int level) {
        logLevel = level;
    }

    // The messages are built but not written anywhere
    public static void d(String tag, String msg) {
        if (logLevel <= DEBUG) {
            // The message is prefixed with the current thread id and then the tag, giving "[tag]:
            // [thread:7]msg".
            String threadMsg = "[thread:" + Thread.currentThread().getId() + "]" + msg;
            String logMsg = "[" + tag + "]: " + threadMsg;
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= WARN) {
            String threadMsg = "[thread:" + Thread.currentThread().getId() + "]" + msg;
            String logMsg = "[" + tag + "]: " + threadMsg;
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel <= INFO) {
            String threadMsg = "[thread:" + Thread.currentThread().getId() + "]" + msg;
            String logMsg = "[" + tag + "]: " + threadMsg;
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= ERROR) {
            String threadMsg = "[thread:" + Thread.currentThread().getId() + "]" + msg;
            String logMsg = "[" + tag + "] : " + threadMsg;
        }
    }

    public static void v(String tag, String msg) {
        if (logLevel <= VERBOSE) {
            String threadMsg = "[thread:" + Thread.currentThread().getId() + "]" + msg;
            String logMsg = "[" + tag + "]: " + threadMsg;
        }
    }
}
