/*
 * Checked exception for comet messaging failures, optionally wrapping the underlying cause.
 */
package com.yahoo.onepush.notification.comet;

public class CometException extends Exception {

    public CometException(String message) {
        super(message);
    }

    public CometException(String message, Throwable cause) {
        super(message, cause);
    }
}
