/*
 * Callbacks for taps on an account, its key or info, an invalid account id, sign-in and account
 * management.
 */
package com.quatador.mobile.platform.phoenix.core;

interface AccountTapListener {
    void onTapAccount(IAccount account);
    void onTapAccountKey(IAccount account);
    void onTapAccountInfo(IAccount account);
    void onTapInvalidAccount(String localAccountId);
    void onTapSignIn();
    void onTapManageAccount();
}
