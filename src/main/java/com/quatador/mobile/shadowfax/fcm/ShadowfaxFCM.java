package com.quatador.mobile.shadowfax.fcm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.shadowfax.R;
import com.quatador.mobile.shadowfax.Shadowfax;
import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule;

/**
 * The SDK over Firebase Cloud Messaging: one per process; its notification module registers at the
 * endpoint of R.string.shadowfax_endpoint.
 */
public class ShadowfaxFCM extends Shadowfax {

    static final String SERVICE_TYPE = "fcm";

    private static ShadowfaxFCM instance;
    private ShadowfaxNotificationModule notificationModule;

    private ShadowfaxFCM(@NonNull Context context) {
        super(context);
    }

    public static synchronized ShadowfaxFCM getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ShadowfaxFCM(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates the module once; later calls return it, whatever they pass. The module's registration
     * is refreshed each time the app comes to the foreground.
     */
    public synchronized ShadowfaxNotificationModule createNotificationModule(@NonNull FCMNotificationListenerConfig config,
                                                                             @Nullable Handler callbackHandler) {
        if (notificationModule == null) {
            Uri endpoint = Uri.parse(mContext.getString(R.string.shadowfax_endpoint));
            notificationModule = new ShadowfaxNotificationModule(mContext, endpoint, SERVICE_TYPE, config, callbackHandler);
            registerProcessLifeCycleEvents(mContext, notificationModule);
        }
        return notificationModule;
    }
}
