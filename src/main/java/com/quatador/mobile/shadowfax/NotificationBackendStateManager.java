/*
 * Holds each endpoint's registration state in memory. On first lookup it builds an entry from
 * ShadowfaxCache, but only when a registration id is cached there. Both methods are synchronized,
 * so threads share one consistent map.
 */
package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The registration state of the device at each push endpoint, read from the cache the first time.
 */
class NotificationBackendStateManager {

    private final Context context;
    private final Map<Uri, NotificationBackendState> states = new HashMap<>();

    NotificationBackendStateManager(Context context) {
        this.context = context;
    }

    synchronized NotificationBackendState getNotificationBackendState(Uri endpoint) {
        NotificationBackendState state = states.get(endpoint);
        // An endpoint with no cached id returns null and stays out of the map, so a later lookup
        // checks the cache again.
        if (state == null && ShadowfaxCache.getCachedRegistrationId(context, endpoint) != null) {
            state = new NotificationBackendState(context, endpoint,
                    ShadowfaxCache.getCachedRegisteredIdentifiers(context, endpoint));
            states.put(endpoint, state);
        }
        return state;
    }

    synchronized void updateNotificationBackendState(Uri endpoint, NotificationBackendState state) {
        states.put(endpoint, state);
    }
}
