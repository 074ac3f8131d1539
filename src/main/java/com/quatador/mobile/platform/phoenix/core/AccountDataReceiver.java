package com.quatador.mobile.platform.phoenix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class AccountDataReceiver extends BroadcastReceiver {
    void handleCookie(final Context context, Bundle resultExtras, final String cv) {
        final AuthManager authService = (AuthManager) AuthManager.getInstance(context);
        final String defaultCookie = authService.getFscCookie();

        if (!TextUtils.isEmpty(cv) && !cv.equals(defaultCookie)) {
            authService.handleFscCookie(cv, false);
        } else if (TextUtils.isEmpty(cv) && !TextUtils.isEmpty(defaultCookie)) {
            // send back fsc cookie
            resultExtras.putString("fsc", defaultCookie);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle resultExtras = getResultExtras(true);
        if ("com.yahoo.android.account.cookie".equals(intent.getAction())) {
            final String cn = resultExtras.getString("cn");
            if (TextUtils.isEmpty(cn)) {
                return;
            }
            if ("fsc".equals(cn)) {
                final String cv = resultExtras.getString("cv");
                handleCookie(context, resultExtras, cv);
            }
        }

        setResultExtras(resultExtras);
    }
}
