package com.yahoo.onepush.notification;

/**
 * The outcome of an operation, handed to its listener.
 */
public abstract class OperationContext {

    private final OperationError error;

    protected OperationContext(OperationError error) {
        this.error = error;
    }

    public OperationError getErrorCode() {
        return error;
    }

    @Override
    public String toString() {
        return "error: " + error;
    }
}
