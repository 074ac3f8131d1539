/*
 * Parses each raw comet message as JSON and hands it to every message listener registered on a
 * Registration, posting one callback per listener to the main looper. Each callback gets the
 * registration's user id, the PUSH notification type and the message's "data" object.
 */
package com.yahoo.onepush.notification.registration;

import android.os.Handler;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.comet.CometService;

import org.json.JSONException;
import org.json.JSONObject;

public class CometMessageListener implements CometService.MessageListener {
    private static final String TAG = CometMessageListener.class.getCanonicalName();

    private final Registration registration;

    public CometMessageListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public void onReceive(String messageString) {
        try {
            final JSONObject json = new JSONObject(messageString);
            synchronized (registration) {
                for (final IRegistrationMessageListener listener : registration.getMessageListeners()) {
                    Handler handler = new Handler(registration.context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user id is read when the posted task runs rather than when the
                            // message arrived, so a credential swapped in between is what
                            // listeners see. optJSONObject yields null when "data" is absent or
                            // not an object.
                            listener.onMessage(registration.getUserCredential().getUserId(), NotificationType.PUSH, json.optJSONObject("data"));
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // A malformed message is logged and dropped, and no listener is called for it.
            Log.e(TAG, "Invalid JSON: " + messageString);
        }
    }
}
