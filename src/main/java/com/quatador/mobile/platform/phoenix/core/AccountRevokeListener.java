/*
 * Callbacks for revoking an account: a confirmation request carrying a Runnable, and completion.
 */
package com.quatador.mobile.platform.phoenix.core;

public interface AccountRevokeListener {
    void onUserConfirmationRequired(Runnable runnable);
    void onComplete();
}
