/*
 * Delivers whether an account is a GDPR account, or the failure.
 */
package com.quatador.mobile.platform.phoenix.core;

public interface AccountGDPRStatusCallback {
    void success(boolean isGDPRAccount);

    void failure(Exception ex);
}
