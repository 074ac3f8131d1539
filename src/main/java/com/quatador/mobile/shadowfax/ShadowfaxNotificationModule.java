package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.shadowfax.fcm.FCMNotificationListenerConfig;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * The push service's side of the SDK: keeps the push token, tells token listeners when it changes
 * (then registers again), and hands each incoming message to the listeners of the filters it
 * matches, on the callback handler when one was given.
 */
public class ShadowfaxNotificationModule extends ShadowfaxNotificationManager {

    private static final String DEFAULT_LISTENER_TAG = "default";

    private final FCMNotificationListenerConfig mConfig;
    private final Handler mCallbackHandler;
    private final Map<String, Shadowfax.TokenChangeListener> mTokenChangeListeners = new HashMap<>();

    public ShadowfaxNotificationModule(@NonNull Context context, @NonNull Uri endpoint, @NonNull String serviceType,
                                       @NonNull FCMNotificationListenerConfig config, @Nullable Handler callbackHandler) {
        super(context, endpoint, serviceType);
        mConfig = config;
        mCallbackHandler = callbackHandler;
    }

    public void registerTokenChangeListener(@NonNull Shadowfax.TokenChangeListener listener) {
        registerTokenChangeListener(DEFAULT_LISTENER_TAG, listener);
    }

    /**
     * A listener given under a tag already used replaces the earlier one.
     */
    public synchronized void registerTokenChangeListener(@NonNull String tag, @NonNull Shadowfax.TokenChangeListener listener) {
        mTokenChangeListeners.put(tag, listener);
    }

    /**
     * Takes a new push token from the push service.
     */
    public void onNewToken(@Nullable final String token) {
        if (TextUtils.isEmpty(token) || token.equals(getPushToken())) {
            return;
        }
        ShadowfaxCache.savePushToken(mAppContext, token);
        final Map<String, Shadowfax.TokenChangeListener> listeners;
        synchronized (this) {
            listeners = new HashMap<>(mTokenChangeListeners);
        }
        for (final Shadowfax.TokenChangeListener listener : listeners.values()) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onTokenChange(token);
                }
            });
        }
        refreshRegistration(true);
    }

    /**
     * Takes a message from the push service.
     */
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        for (final ShadowfaxFCMNotificationFilter filter : mConfig.getNotificationFilters()) {
            if (filter.matches(remoteMessage) && filter.getNotificationListener() != null) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        filter.getNotificationListener().onNotificationReceived(remoteMessage);
                    }
                });
            }
        }
    }

    private void deliver(Runnable callback) {
        if (mCallbackHandler != null) {
            mCallbackHandler.post(callback);
        } else {
            callback.run();
        }
    }
}
