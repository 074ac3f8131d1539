package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Entry point the app calls once from Application.onCreate, before it first uses AuthManager.
 */
public class Phoenix {

    private Phoenix() {
    }

    public static void init(@NonNull Context context) {
        PhoenixPreconditions.INSTANCE.setPhoenixInitialized(true);
    }
}
