package com.yahoo.onepush.notification;

/**
 * Outcome codes of the push SDK's operations.
 */
public enum OperationError {
    ERR_OK,
    ERR_NOT_IMPLEMENTED,
    ERR_REGISTER_FAILURE
}
