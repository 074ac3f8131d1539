/*
 * Answers an ordered account-cookie broadcast by reading the cookie name and value from its result
 * extras. For the "fsc" cookie it either passes a new value to AuthManager or writes the stored
 * value back for the sender to read.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class AccountDataReceiver extends BroadcastReceiver {
    void handleCookie(final Context context, Bundle resultExtras, final String cookieValue) {
        final AuthManager authService = (AuthManager) AuthManager.getInstance(context);
        final String defaultCookie = authService.getFscCookie();

        // A non-empty value equal to the stored cookie is ignored, and an empty value with no
        // stored cookie leaves the extras unchanged.
        if (!TextUtils.isEmpty(cookieValue) && !cookieValue.equals(defaultCookie)) {
            authService.handleFscCookie(cookieValue, false);
        } else if (TextUtils.isEmpty(cookieValue) && !TextUtils.isEmpty(defaultCookie)) {
            // send back fsc cookie
            resultExtras.putString("fsc", defaultCookie);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing true creates an empty Bundle when the sender set none, so the reads and puts
        // below never work on null.
        final Bundle resultExtras = getResultExtras(true);
        if ("com.yahoo.android.account.cookie".equals(intent.getAction())) {
            final String cookieName = resultExtras.getString("cn");
            if (TextUtils.isEmpty(cookieName)) {
                return;
            }
            if ("fsc".equals(cookieName)) {
                final String cookieValue = resultExtras.getString("cv");
                handleCookie(context, resultExtras, cookieValue);
            }
        }

        setResultExtras(resultExtras);
    }
}
