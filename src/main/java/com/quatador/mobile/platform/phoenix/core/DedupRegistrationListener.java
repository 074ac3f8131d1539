/*
 * Wraps another registration listener so each push payload reaches it only once. onMessage checks
 * the PushMessageDeduplicator, records a new payload, then forwards it, and drops payloads already
 * seen. Invalid-credential events pass straight through.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.Registration;

import org.json.JSONObject;

class DedupRegistrationListener implements IRegistrationMessageListener {
    private IRegistrationMessageListener delegate;
    private PushMessageDeduplicator dedupStore;

    DedupRegistrationListener(@NonNull IRegistrationMessageListener delegate,
                              @NonNull Context context) {
        this.delegate = delegate;
        dedupStore = PushMessageDeduplicator.getInstance(context);
    }

    @Override
    public void onInvalidCredential(Registration registration) {
        delegate.onInvalidCredential(registration);
    }

    @Override
    public void onMessage(String topic, NotificationType notificationType, @NonNull JSONObject payload) {
        // The payload is recorded before the delegate runs, so a later copy is dropped even while
        // the first is still being handled. A null payload is ignored.
        if (payload != null && !dedupStore.isDuplicate(payload)) {
            dedupStore.recordMessage(payload);
            delegate.onMessage(topic, notificationType, payload);
        }
    }
}
