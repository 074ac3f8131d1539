package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.List;

/**
 * Single sign-on for accounts stored on the device without a refresh token: their credentials are
 * restored from the device session. The app hears the start and the end of each attempt through
 * the sso.started and sso.finished broadcasts.
 */
class SSOManager {
    static final String ACTION_SSO_STARTED = "com.quatador.mobile.phoenix.accounts.sso.started";
    static final String ACTION_SSO_FINISHED = "com.quatador.mobile.phoenix.accounts.sso.finished";

    /**
     * Runs on every app resume; the accounts that have no refresh token are signed on in the
     * background.
     */
    void initSSO(@NonNull final Context context) {
        final List<IAccount> accounts = ((AuthManager) AuthManager.getInstance(context)).getAccountsWithoutRefreshToken();
        if (accounts.isEmpty()) {
            return;
        }
        ThreadPoolExecutorSingleton.getInstance().execute(() -> {
            for (IAccount account : accounts) {
                performSso(context, account);
            }
        });
    }

    /**
     * Blocks until the account's credentials are restored or refused, so it must run off the main
     * thread.
     */
    void performSso(@NonNull Context context, @NonNull IAccount account) {
        sendSsoBroadcast(context, ACTION_SSO_STARTED);
        final ConditionVariable finished = new ConditionVariable();
        ((AccountSession) account).refreshCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                finished.open();
            }

            @Override
            public void onError(int errCode) {
                PhoenixUtils.PhoenixLogger.logInfo("SSOManager", "performSso: error " + errCode);
                finished.open();
            }
        });
        finished.block();
        sendSsoBroadcast(context, ACTION_SSO_FINISHED);
    }

    private static void sendSsoBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
