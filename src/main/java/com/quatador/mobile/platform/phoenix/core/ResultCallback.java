/*
 * Reports the outcome of an operation either as success or as an error code with a message.
 */
package com.quatador.mobile.platform.phoenix.core;

interface ResultCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
