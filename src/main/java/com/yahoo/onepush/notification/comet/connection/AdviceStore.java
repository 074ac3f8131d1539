/*
 * Keeps connection advice as string settings in a concurrent map. The map starts with a timeout of
 * 5000, an interval of 0 and reconnect "retry", and the advice object of each received message
 * overwrites it key by key.
 */
package com.yahoo.onepush.notification.comet.connection;

import com.yahoo.onepush.notification.comet.message.Message;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

class AdviceStore {

    static final String TIMEOUT = "timeout";

    static final String INTERVAL = "interval";

    static final String RECONNECT = "reconnect";

    static final String RECONNECT_RETRY_VALUE = "retry";

    static final String RECONNECT_HANDSHAKE_VALUE = "handshake";

    static final String RECONNECT_NONE_VALUE = "none";

    private final ConcurrentMap<String, String> settings = new ConcurrentHashMap<>();

    public AdviceStore() {
        setDefaults();
    }

    private void setDefaults() {
        settings.put(TIMEOUT, "5000");
        settings.put(INTERVAL, "0");
        settings.put(RECONNECT, RECONNECT_RETRY_VALUE);
    }

    // reset the setting to default values
    public void reset() {
        // Re-puts only the three default keys, so any extra key copied in from advice stays in the
        // map.
        setDefaults();
    }

    public void applyAdvice(Message message) {
        JSONObject advice = message.getAdvice();
        if (advice != null) {
            Iterator<String> keys = advice.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key != null) {
                    // Non-string values are stored as strings, so an interval of 1000 becomes
                    // "1000", which ConnectionManager parses back to an int.
                    String value = advice.optString(key);
                    if (value != null) {
                        putSetting(key, value);
                    }
                }
            }
        }
    }

    public String getSetting(String key) {
        return settings.get(key);
    }

    public void putSetting(String key, String value) {
        settings.put(key, value);
    }

}
