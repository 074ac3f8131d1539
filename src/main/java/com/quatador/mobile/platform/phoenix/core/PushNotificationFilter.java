/*
 * Sits in front of another FCM notification listener and passes on only pushes whose meta ids are
 * new. Each message's meta JSON is checked against the shared PushMessageDeduplicator and
 * recorded, and the message is then forwarded unchanged.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationFilter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PushNotificationFilter implements ShadowfaxFCMNotificationFilter.INotificationListener {
    private ShadowfaxFCMNotificationFilter.INotificationListener listener;
    private PushMessageDeduplicator dedupStore;

    PushNotificationFilter(@NonNull ShadowfaxFCMNotificationFilter.INotificationListener listener,
                           @NonNull Context context) {
        this.listener = listener;
        this.dedupStore = PushMessageDeduplicator.getInstance(context);
    }

    /**
     * Returns null when the message has no data, no "meta" entry, or a meta string that is not a
     * JSON object. Otherwise it wraps the meta as {"meta": {...}}, the shape
     * PushMessageDeduplicator reads.
     */
    @VisibleForTesting
    JSONObject parseMetaPayload(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty()) {
            return null;
        } else {
            try {
                JSONObject metaJson = new JSONObject();
                String meta = remoteMessage.getData().get("meta");
                if (meta == null) {
                    return null;
                }
                metaJson.put("meta", new JSONObject(meta));
                return metaJson;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    @Override
    public void onNotificationReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        // Parse only the meta information without adding dependency on the entire AuthNotificationInfo class
        JSONObject payload = parseMetaPayload(remoteMessage);
        // Messages without parseable meta are dropped along with duplicates. The ids are recorded
        // before forwarding, so a later delivery with the same id is dropped even if the listener
        // fails.
        if (payload == null || dedupStore.isDuplicate(payload)) {
            return;
        }
        dedupStore.recordMessage(payload);

        listener.onNotificationReceived(remoteMessage);
    }
}
