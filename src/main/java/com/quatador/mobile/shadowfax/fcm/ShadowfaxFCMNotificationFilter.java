package com.quatador.mobile.shadowfax.fcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches push messages by one value: the path names a data entry of the message, then keys
 * within its JSON; a message matches when the value found there equals the one given (or exists,
 * when none is given).
 */
public class ShadowfaxFCMNotificationFilter {

    /**
     * Receives the messages a filter matches.
     */
    public interface INotificationListener {
        void onNotificationReceived(RemoteMessage remoteMessage);
    }

    private final List<String> path = new ArrayList<>();
    private String expectedValue;
    private INotificationListener notificationListener;

    public ShadowfaxFCMNotificationFilter withNextPath(@NonNull String key) {
        path.add(key);
        return this;
    }

    public ShadowfaxFCMNotificationFilter withEqual(@NonNull String value) {
        expectedValue = value;
        return this;
    }

    public void setNotificationListener(@Nullable INotificationListener listener) {
        notificationListener = listener;
    }

    @Nullable
    public INotificationListener getNotificationListener() {
        return notificationListener;
    }

    public boolean matches(@NonNull RemoteMessage remoteMessage) {
        if (path.isEmpty()) {
            return true;
        }
        Object value = remoteMessage.getData().get(path.get(0));
        for (int i = 1; i < path.size() && value != null; i++) {
            JSONObject json = toJson(value);
            value = json == null ? null : json.opt(path.get(i));
        }
        if (value == null) {
            return false;
        }
        return expectedValue == null || expectedValue.equals(String.valueOf(value));
    }

    @Nullable
    private static JSONObject toJson(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return new JSONObject(String.valueOf(value));
        } catch (JSONException e) {
            return null;
        }
    }
}
