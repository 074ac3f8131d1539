package com.quatador.mobile.privacy;

/**
 * This interface encapsulates mutual response parameters associated with privacy sessions
 * and the server configs flows.  Clients seeking to parse response objects associated with
 * session requests should look at static members of this interface.
 */
public interface ResponseConstants {
    String PARAMETER_APP = "app";
    String PARAMETER_APP_VALUE = "sellPersonalInformation";
    /**
     * Read from the session JSON and sent back under the same query name.
     */
    String PARAMETER_SESSION_ID = "device_session_id";
    String PARAMETER_VERIFIER = "device_verifier";
    /**
     * Read with optLong and treated as seconds since the epoch.
     */
    String PARAMETER_EXPIRATION = "expires_in";
    String PARAMETER_LOCALE = "locale";
    /**
     * appendSessionParams writes the literal "lang". The two must stay equal.
     */
    String PARAMETER_LANG = "lang";
    String PARAMETER_LOGIN_HINT = "login_hint";
    String PARAMETER_BRAND = "brand";
    String PARAMETER_OPEN_URI = "openUri";
    String PARAMETER_OPEN_URI_EXPIRY_TIME = "openUriExpiryTime";
    String PARAMETER_RECHECK_TIME = "recheckTime";
    /**
     * PrivacyStorage.isGdprJurisdiction compares this value case-insensitively with "true".
     */
    String PARAMETER_IS_GDPR_JURISDICTION = "isGDPRJurisdiction";
    String PARAMETER_HARD_CONSENT = "isHardConsent";
    String PARAMETER_JURISDICTION = "jurisdiction";
    String PARAMETER_A3COOKIE = "a3Cookie";
    String PARAMETER_A1COOKIE = "a1Cookie";
    String PARAMETER_GUC = "guc";

}
