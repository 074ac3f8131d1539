/*
 * Reports whether enabling an account succeeded, or which kind of error stopped it.
 */
package com.quatador.mobile.platform.phoenix.core;

interface AccountEnableListener {
    enum AccountEnableError {
        NETWORK_ERROR,
        GENERAL_ERROR
    }

    void onSuccess();

    void onError(AccountEnableListener.AccountEnableError reason);
}
