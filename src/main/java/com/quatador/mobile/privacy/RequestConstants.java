package com.quatador.mobile.privacy;

import java.util.Locale;

/**
 * This interface encapsulates mutual request parameters associated with privacy sessions
 * and the server configs flows.  Clients seeking to insert attributes associated with the request
 * should look at static members of this interface.
 */
public interface RequestConstants {
    String DEVICE_IDENTIFIERS = "deviceIdentifiers";
    String APPLICATION_SOURCE = "appsrc";
    String NAMESPACE = "namespace";
    String APPLICATION_SOURCE_VERSION = "appsrcv";
    String SOURCE = "src";
    String SIGN_IN_URL = "signInUrl";
    String DEVICE_LOCALE = "deviceLocale";
    String SOURCE_ANDROID = "androidprivacysdk";
    String SOURCE_VERSION = "srcv";
    /**
     * Sent under "srcv" in every map built by DeviceInfo.getCommonParams.
     */
    String SOURCE_VERSION_VALUE = "2.5.0";
    /**
     * Same string as ResponseConstants.PARAMETER_VERIFIER.
     */
    String VERIFIER = "device_verifier";
    String A3COOKIE = "a3Cookie";
    String A1COOKIE = "a1Cookie";
    String ID = "id";
    String TYPE = "type";
    String GUC = "guc";
    /**
     * Fallbacks for getLocaleTag when the default locale lacks a language or a country. Together
     * they give "en-US".
     */
    String DEFAULT_COUNTRY = Locale.US.getCountry();
    String DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
}
