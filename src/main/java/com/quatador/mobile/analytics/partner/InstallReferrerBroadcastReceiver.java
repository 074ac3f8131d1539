/*
 * Handles install-referrer broadcasts in two stages. It first passes the intent to any receivers
 * listed in its own manifest meta-data, then saves the referrer. Only the first non-empty referrer
 * is written to the preferences shared with PartnerManager, which is told through a local
 * broadcast and reloads it. Later referrers are still forwarded but are not stored.
 */
package com.quatador.mobile.analytics.partner;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.analytics.OathAnalytics;

import java.util.Set;

/**
 * InstallReferrerBroadcastReceiver.java
 * <p>
 * 1. Receives intents carrying the "referrer" extra and forwards them to the receivers named in
 * this receiver's "forward" meta-data entries
 * <p>
 * 2. Stores the first install referrer and announces it with {@link PartnerManager#INSTALL_REFERRER_RECEIVED}
 */
public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = InstallReferrerBroadcastReceiver.class.getSimpleName();

    public static final String REFERRER_EXTRA = "referrer";

    private ActivityInfo receiverInfo;

    private void forwardToReceivers(Context context, Intent intent) {
        try {

            ComponentName componentName = new ComponentName(context, this.getClass().getName());


            // GET_META_DATA is required; without it metaData stays null and nothing is forwarded.
            receiverInfo = context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            Bundle metaData = receiverInfo.metaData;
            if (metaData != null) {
                Set<String> keys = metaData.keySet();
                for (String key : keys) {
                    // Any meta-data key beginning with "forward", such as "forward1" or
                    // "forward.x", names a receiver class to run.
                    if (key.startsWith("forward")) {
                        String value = metaData.getString(key);

                        try {
                            // The class must be a BroadcastReceiver with an accessible no-argument
                            // constructor. A failure for one entry is swallowed, and the loop
                            // moves on to the next.
                            Class<?> clazz = Class.forName(value);
                            BroadcastReceiver forwardReceiver = (BroadcastReceiver) clazz.newInstance();
                            forwardReceiver.onReceive(context, intent);
                        } catch (Exception e) {

                        }

                    }

                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a "referrer" extra, or without a usable context, are ignored entirely
        // and are neither forwarded nor stored.
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        if (!intent.getExtras().containsKey(REFERRER_EXTRA)) {
            return;
        }

        if (context == null) {
            return;
        }
        if (context.getApplicationContext() == null) {
            return;
        }

        // Forwarding runs before the stored-referrer check, so forwarded receivers see every
        // referrer intent, not only the first.
        forwardToReceivers(context, intent);

        SharedPreferences snoopyPartnerPreferences = context.getApplicationContext().getSharedPreferences(PartnerManager.PARTNER_MANAGER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        if (snoopyPartnerPreferences == null) {
            return;
        }
        String installReferrer = snoopyPartnerPreferences.getString(PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, null);
        // A referrer that is already stored wins; a new one is saved only when none is stored and
        // the intent's value is non-empty.
        if (TextUtils.isEmpty(installReferrer)) {
            installReferrer = intent.getExtras().getString(REFERRER_EXTRA);

            if (!TextUtils.isEmpty(installReferrer)) {
                // apply updates the in-memory preferences at once, so the listener that reads them
                // after the broadcast below sees the new value even before it reaches disk.
                snoopyPartnerPreferences.edit().putString(PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, installReferrer).apply();

                Intent installReferrerReceivedIntent = new Intent();
                installReferrerReceivedIntent.setAction(PartnerManager.INSTALL_REFERRER_RECEIVED);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.sendBroadcast(installReferrerReceivedIntent);

                OathAnalytics.setGlobalParameter(REFERRER_EXTRA, installReferrer);
            }


        }


    }
}
