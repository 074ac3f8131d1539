/*
 * Wraps whatever default uncaught-exception handler is set when install runs. Each uncaught
 * throwable goes to the report sender first and is then passed on to that earlier handler, so
 * whatever it does still happens.
 */
package com.yahoo.mobile.client.share.crashmanager;

/**
 * Reports an uncaught exception as a fatal crash, then hands it on to the handler installed
 * before.
 */
class YCrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final YCrashReportSender reportSender;
    private final Thread.UncaughtExceptionHandler previous;

    private YCrashExceptionHandler(YCrashReportSender reportSender, Thread.UncaughtExceptionHandler previous) {
        this.reportSender = reportSender;
        this.previous = previous;
    }

    static void install(YCrashReportSender reportSender) {
        Thread.setDefaultUncaughtExceptionHandler(
                new YCrashExceptionHandler(reportSender, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            reportSender.reportUncaught(thread, throwable);
        } catch (RuntimeException e) {
            com.yahoo.mobile.client.crashmanager.utils.Log.exception(e, "in YCrashExceptionHandler");
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
