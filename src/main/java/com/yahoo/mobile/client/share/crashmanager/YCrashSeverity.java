package com.yahoo.mobile.client.share.crashmanager;

/**
 * How bad a reported exception is. Reports below the configured minimum level are dropped; FATAL
 * ones go to the crash endpoint, the others to the exception endpoint.
 */
public enum YCrashSeverity {
    DEBUG(10, "debug"),
    INFO(20, "info"),
    FATAL(50, "fatal");

    private final int level;
    private final String levelName;

    YCrashSeverity(int level, String levelName) {
        this.level = level;
        this.levelName = levelName;
    }

    public int level() {
        return level;
    }

    public String levelName() {
        return levelName;
    }

    public boolean isFatal() {
        return this == FATAL;
    }
}
