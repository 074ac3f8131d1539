package com.yahoo.onepush.notification.registration.credential;

/**
 * User id type.
 */
public enum UserIdType {
    /**
     * Yahoo GUID.
     */
    YAHOO_GUID,

    YAHOO_M_FINID,

    /**
     * Flurry ID.
     */
    FLURRY_ID,
}
