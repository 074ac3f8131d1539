/*
 * Opens the system Settings screen in a new task, then dismisses the given dialog and finishes the
 * activity that showed it.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

class SettingsRedirectTask implements Runnable {
    final BaseWebViewActivity activity;
    final Dialog dialog;

    SettingsRedirectTask(BaseWebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK keeps Settings separate from the activity's task, which finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        dialog.dismiss();
        activity.finish();
    }
}
