/*
 * Listens for config manager events and, once setup finishes, hands the privacy configuration work
 * to a background SetupTask; error and experiment-load events are ignored.
 */
package com.yahoo.android.yconfig.privacy;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;

class SetupListener implements ConfigManagerEventListener {

    /**
     * Kept for SetupTask, which reads this context to reach the config manager.
     */
    final Context context;

    SetupListener(PrivacyConfig config, Context context) {
        this.context = context;
    }

    @Override
    public void onSetupFinished() {
        // run task off the main thread
        AsyncTask.execute(new SetupTask(this));
    }

    @Override
    public void onError(ConfigManagerError error) {

    }

    @Override
    public void onLoadExperiments() {

    }
}
