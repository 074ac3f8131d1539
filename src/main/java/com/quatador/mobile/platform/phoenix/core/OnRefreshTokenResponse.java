package com.quatador.mobile.platform.phoenix.core;

/**
 * Callback for a token refresh: onError receives one of the negative codes of OnGetTokenResponse.
 */
public interface OnRefreshTokenResponse {
    void onSuccess();

    void onError(int errCode);
}
