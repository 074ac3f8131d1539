/*
 * Callbacks for a scan-based account selector: dismissal, or a tap on an account.
 */
package com.quatador.mobile.platform.phoenix.core;

public interface AccountSelectorFromScanListener {
    void onDismiss();
    void onTapAccount(IAccount account);
}
