/*
 * Routes the crash manager's log output through a minimum priority filter, formats messages with
 * String.format under Locale.US, and writes them under the tag "YCrashManager". Each level has a
 * tag and message shorthand that wraps the text as "[tag] message", and a format and varargs form
 * that checks priority before printLog does the formatting. printLog prefers a static println(int,
 * String, String) found by reflection on a logging class that may be on the classpath, and uses
 * android.util.Log when that class or method is absent or the reflective call throws.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.IllegalFormatException;
import java.util.Locale;

public class Log {

    public static final boolean DEV_LOGGING = false;

    /**
     * Lowest level that gets printed, compared against android.util.Log constants, which rise from
     * VERBOSE through DEBUG, INFO and WARN to ERROR; with the INFO default, debug and verbose
     * calls are dropped before any formatting.
     */
    private static int priority = android.util.Log.INFO;

    /**
     * Holder class, so the reflective lookup runs on the first printLog call rather than when Log
     * loads; a null result is kept for the life of the class.
     */
    private static class MethodHolder {
        private static final Method printMethod = Log.loadPrintlnMethod();
    }

    private static Method loadPrintlnMethod() {
        try {
            Class<?> cls = Class.forName("com.yahoo.mobile.client.share.logging.Log");
            return cls.getMethod("println", int.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            // Fall through
        } catch (NoSuchMethodException e) {
            // Fall through
        }
        return null;
    }

    public static void d(String tag, String message) {
        // The message goes in as an argument, not as the format, so a '%' in it cannot break
        // formatting.
        debug("[%s] %s", tag, message);
    }

    public static void debug(String format, Object... args) {
        if (priority <= android.util.Log.DEBUG) {
            printLog(android.util.Log.DEBUG, format, args);
        }
    }

    public static void e(String tag, String message) {
        error("[%s] %s", tag, message);
    }

    public static void error(String format, Object... args) {
        if (priority <= android.util.Log.ERROR) {
            printLog(android.util.Log.ERROR, format, args);
        }
    }

    public static void exception(Throwable exception, String format, Object... args) {
        if (priority <= android.util.Log.ERROR) {
            // The caller's format is expanded first and then embedded with the exception's simple
            // class name and its stack trace, so an IOException logged with "in X" prints
            // "IOException in X:" followed by the trace.
            printLog(android.util.Log.ERROR,
                    "%s %s:\n%s",
                    exception.getClass().getSimpleName(),
                    format(format, args),
                    android.util.Log.getStackTraceString(exception));
        }
    }

    public static void i(String tag, String message) {
        info("[%s] %s", tag, message);
    }

    public static void info(String format, Object... args) {
        if (priority <= android.util.Log.INFO) {
            printLog(android.util.Log.INFO, format, args);
        }
    }

    /**
     * Accepts any int; a value above ERROR silences every method here, and one at or below VERBOSE
     * lets every level through.
     */
    public static void setPriority(int priority) {
        Log.priority = priority;
    }

    public static void v(String tag, String message) {
        verbose("[%s] %s", tag, message);
    }

    public static void verbose(String format, Object... args) {
        if (priority <= android.util.Log.VERBOSE) {
            printLog(android.util.Log.VERBOSE, format, args);
        }
    }

    public static void w(String tag, String message) {
        warn("[%s] %s", tag, message);
    }

    public static void warn(String format, Object... args) {
        if (priority <= android.util.Log.WARN) {
            printLog(android.util.Log.WARN, format, args);
        }
    }

    private static String format(String format, Object... args) {
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return "Illegal format: '" + format + "':\n" +
                    android.util.Log.getStackTraceString(e);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (priority <= android.util.Log.ERROR) {
            // error repeats the same priority check, so this outer test only saves building the
            // stack trace string when errors are filtered.
            error("[%s] %s:\n%s", tag, message, android.util.Log.getStackTraceString(e));
        }
    }

    private static void printLog(int priority, String format, Object... args) {
        String message = format(format, args);

        // Prefer the host app's logging wrapper's println when it is present.
        if (MethodHolder.printMethod != null) {
            try {
                MethodHolder.printMethod.invoke(null, priority, "YCrashManager", message);
                // Returning here keeps the line from printing twice; both caught reflection
                // failures fall through to the platform logger below.
                return;
            } catch (IllegalAccessException e) {
                // nop
            } catch (InvocationTargetException e) {
                // nop
            }
        }
        android.util.Log.println(priority, "YCrashManager", message);
    }

}
