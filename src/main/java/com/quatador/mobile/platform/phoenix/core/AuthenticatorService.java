package com.quatador.mobile.platform.phoenix.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * This is the main authenticator service of Phoenix.
 */
public class AuthenticatorService extends Service {

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind creates a new Authenticator and returns its binder.
        return new Authenticator(this).getIBinder();
    }
}
