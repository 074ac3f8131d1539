package com.quatador.mobile.privacy;

import java.util.Map;

/**
 * Purpose of this interface is to allow privacy taxonomy to be collected by client application.
 */
public interface PrivacyClient {
    /**
     * Host application needs to implement this method in order to publish taxonomy identifier for session
     * creation.
     *
     * @return Map<String, String> key - taxonomy key, value - identifier value
     */
    Map<String, String> getIdentifiers();
}
