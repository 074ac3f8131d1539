package com.quatador.mobile.platform.phoenix.core;

/**
 * Deprecated. It keeps the OnRefreshTokenResponse callbacks without changing them.
 */
@Deprecated
public interface OnRefreshCookiesResponse extends OnRefreshTokenResponse {
    /**
     * Handle success event.
     */
    @Override
    void onSuccess();

    /**
     * Handles error event.
     *
     * @param errCode Error code.
     */
    @Override
    void onError(int errCode);
}
