package com.quatador.mobile.platform.phoenix.core;

/**
 * Told by the embeddable account lists when the user taps an account and when the list should go
 * away.
 */
public interface AccountSwitcherListener {
    void hideView();

    void onTapAccount();
}
