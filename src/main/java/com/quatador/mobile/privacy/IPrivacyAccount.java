package com.quatador.mobile.privacy;

import java.util.Map;

/**
 * Purpose of this interface is to provide abstraction of account in library code.
 */
public interface IPrivacyAccount {
    /**
     * @return the GUID of this account
     */
    String getGUID();

    /**
     * Method to get authorization headers which are added to privacy API requests
     * made for this account.
     *
     * @return Map of header names and header values
     */
    Map<String, String> getAuthorizationHeaders();
}
