package com.quatador.mobile.analytics;

/**
 * A provider for analytics.  Typically this wraps the implementation of a specific analytics SDK.
 */
interface AnalyticsProvider {
    /**
     * Used to track events from Snoopy
     * @param event the SnoopyEvent object containing the event data
     */
    void track(SnoopyEvent event);

    /**
     * Set a string analytics parameter in the provided SDK.
     * @param key the key to use in the SDK
     * @param value the string value of the parameter
     */
    void setStringParam(String key, String value);

    /**
     * Set a integer analytics parameter in the provided SDK.
     * @param key the key to use in the SDK
     * @param value the integer value of the parameter
     */
    void setIntParam(java.lang.String key, java.lang.Integer value);

    /**
     * Returns a unique ID for this provider.  Must not conflict with any other provider.
     * @return Unique int ID
     */
    int getId();
}
