package com.flurry.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the SDK's event dispatcher: listeners by event name.
 */
public final class cw {
    private static final cw INSTANCE = new cw();
    private final Map<String, List<cv>> listeners = new HashMap<>();

    public static cw a() {
        return INSTANCE;
    }

    public synchronized void a(String eventName, cv listener) {
        List<cv> named = listeners.get(eventName);
        if (named == null) {
            named = new ArrayList<>();
            listeners.put(eventName, named);
        }
        if (!named.contains(listener)) {
            named.add(listener);
        }
    }

    /**
     * Removes the listener from every event.
     */
    public synchronized void a(cv listener) {
        for (List<cv> named : listeners.values()) {
            named.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void dispatch(cu event) {
        List<cv> named;
        synchronized (this) {
            named = listeners.containsKey(event.name) ? new ArrayList<>(listeners.get(event.name)) : new ArrayList<cv>();
        }
        for (cv listener : named) {
            listener.a(event);
        }
    }
}
