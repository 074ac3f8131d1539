package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Interface for AuthManager used by applications.
 */
public interface IAuthManager {

    // Activity Results
    int RESULT_CODE_ERROR = 9001;

    /**
     * Only used in android account manager flow
     */
    @Deprecated
    int RESULT_CODE_ACCOUNT_LOGGED_IN = RESULT_CODE_ERROR + 1;
    /**
     * Only used in android account manager flow
     */
    @Deprecated
    int RESULT_CODE_ACCOUNT_LOGGED_OUT = RESULT_CODE_ERROR + 2;

    /**
     * Equals 9004, one past the two deprecated codes 9002 and 9003. Unlike those, it is not
     * deprecated.
     */
    int RESULT_CODE_ACCOUNT_LOGGING_OUT = RESULT_CODE_ERROR + 3;

    // Keys to access parcels returned in Intent
    String KEY_USERNAME = "username";

    /**
     * Receivers filter on these action strings, so changing a value breaks any receiver registered
     * for the old one.
     */
    class AccountIntent {
        /**
         * Account set changed intent action. Doesn't carry extras.
         */
        public static final String ACTION_ACCOUNT_SET_CHANGED = "com.quatador.mobile.phoenix.account.set.changed";

        /**
         * Trap intent action: used to request a user to correct a broken account state.
         */
        public static final String ACTION_ACCOUNT_REQUEST_TRAP = "com.quatador.mobile.phoenix.trap";

        /**
         * SSO flow started
         */
        public final static String ACTION_ACCOUNTS_SSO_STARTED = "com.quatador.mobile.phoenix.accounts.sso.started";

        /**
         * SSO flow finished
         */
        public final static String ACTION_ACCOUNTS_SSO_FINISHED = "com.quatador.mobile.phoenix.accounts.sso.finished";

        /**
         * Private: the class holds constants only.
         */
        private AccountIntent() {
        }
    }

    /**
     * Phoenix uses this method internally to access authentication information. No need to use it externally.
     */
    void startAppLockIfRequired();

    /**
     * Kill the app.
     */
    void killMyApp();

    /**
     * Get account information with username
     *
     * @param id username
     * @return account, or null if username doesn't present on the device
     */
    @Nullable
    IAccount getAccount(@NonNull String id);

    /**
     * Get account information with yid
     *
     * @param id yid
     * @return account, or null if username doesn't present on the device
     */
    @Nullable
    IAccount getAccountByYid(@NonNull String id);

    /**
     * Get all the accounts on the device. This set should be read only
     *
     * @return all logged in accounts.
     */
    @NonNull
    Set<IAccount> getAllAccounts();

    /**
     * Get intent for trap
     *
     * @param context        application context
     * @param invalidAccount Current active account that needs to be cleared; use NULL if there is no account
     *                       (for example, when the consumer is trying to log in a new account from scratch)
     * @return an intent that can be later launched by calling startActivity.
     */
    @Nullable
    Intent getTrapIntent(@NonNull Context context, @Nullable IAccount invalidAccount);

    /**
     * Check if an account is from GDPR area
     *
     * @param account  account object to be checked
     * @param callback callback to notify user whether the account is a GDPR user or not
     */
    void isGDPR(@Nullable IAccount account, @NonNull AccountGDPRStatusCallback callback);
}
