/*
 * Filters the push SDK's log calls by one process-wide minimum level. Each public method passes
 * its android.util.Log priority to log, which prints only when that priority is at least the
 * current level's. The level starts at ERROR, so until setLevel runs only errors are printed.
 */
package com.yahoo.onepush.notification;

/**
 * Logging of the push SDK: messages below the level set through
 * {@link NotificationService#initialize} are dropped, the rest go to android.util.Log.
 */
public final class Log {

    public enum Level {
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR);

        /**
         * The android.util.Log priority, which rises from VERBOSE to ERROR and so lets levels be
         * compared as numbers.
         */
        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    /**
     * volatile, so a level set on one thread is seen by log calls on other threads.
     */
    private static volatile Level level = Level.ERROR;

    private Log() {
    }

    static void setLevel(Level newLevel) {
        level = newLevel;
    }

    private static void log(int priority, String tag, String message) {
        // Example: with the level at WARN (5), a DEBUG call (3) is dropped and an ERROR call (6)
        // is printed.
        if (priority >= level.priority) {
            // String.valueOf prints a null message as the text "null".
            android.util.Log.println(priority, tag, String.valueOf(message));
        }
    }

    public static void v(String tag, String message) {
        log(android.util.Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(android.util.Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(android.util.Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(android.util.Log.ERROR, tag, message);
    }

    public static String getStackTraceString(Throwable throwable) {
        return android.util.Log.getStackTraceString(throwable);
    }
}
