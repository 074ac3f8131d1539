package com.yahoo.mobile.client.share.crashmanager;

import org.json.JSONObject;

/**
 * This interface contains a number of optional callback methods that may be used while exceptions
 * are being processed. To get callbacks, the user must set the callback instance in YCrashManager
 * (see {@link YCrashManager#setCallback(YCrashManagerCallback)}).
 */
public interface YCrashManagerCallback {
    /**
     * Optional method to return the callback name.
     *
     * @return the name of the callback.
     */
    String getCallbackName();

    /**
     * Optional method to return the callback version.
     *
     * @return the callback version information.
     */
    String getCallbackVersion();

    /**
     * Optional method to return a digest string for the stack trace of the current Throwable.
     *
     * @param t the exception instance.
     * @return stack trace digest string.
     */
    String getStackTraceDigest(Throwable t);

    /**
     * Optional method to determine whether the incoming Throwable has been thrown already or is
     * redundant. Return true only if the Throwable has been seen before by the user - no other
     * criteria should be used to filter an incoming Throwable because a Throwable that appears to
     * be redundant at a lower severity may be unique at a higher severity. </br> Caution: Handling
     * more severe Throwable types (such as {@link java.lang.OutOfMemoryError} or {@link
     * java.lang.RuntimeException} derived classes) as redundant is strongly discouraged, as users
     * of YCrashManager may not receive reports for such Throwables in the event of program crashes
     * or early shutdowns.
     *
     * @param t the incoming Throwable that is being reported.
     * @param severity the incoming Throwable severity.
     * @return true if the incoming Throwable is considered redundant and will be skipped.
     */
    boolean isRedundantException(Throwable t, YCrashSeverity severity);

    /**
     * Optional method to determine whether incoming the Throwable has been thrown on the main (UI)
     * thread and should be considered uncaught.
     *
     * @param t the incoming throwable that is being reported.
     * @return true if the incoming Throwable was thrown on the main thread or is otherwise
     *     uncaught.
     */
    boolean isUncaughtException(Throwable t);

    /**
     * Optional method to return additional information about the incoming Throwable as a JSONObject
     * (to allow more complex data).
     *
     * @param t the incoming Throwable that is being reported.
     * @return a JSON object of flat key-value pairs that specify additional information about the
     *     exception or the conditions that produced it.
     */
    JSONObject getExceptionInfo(Throwable t);
}
