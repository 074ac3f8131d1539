package com.quatador.mobile.shadowfax;

import android.os.AsyncTask;

/**
 * Refreshes the device's registration off the main thread. Arguments: the context, the
 * {@link ShadowfaxNotificationManager} and whether to ask the server even if nothing changed.
 */
class CheckAndRefreshRegistrationIdTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        ShadowfaxNotificationManager manager = (ShadowfaxNotificationManager) params[1];
        manager.refreshRegistration((Boolean) params[2]);
        return null;
    }
}
