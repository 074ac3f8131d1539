package com.flurry.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the SDK's settings.
 */
public final class eg {
    private static final eg INSTANCE = new eg();
    private final Map<String, Object> settings = new HashMap<>();

    public static eg a() {
        return INSTANCE;
    }

    public synchronized void a(String key, Object value) {
        settings.put(key, value);
        db.a(3, "FlurrySettings", key + "=" + value);
    }

    public synchronized Object get(String key) {
        return settings.get(key);
    }
}
