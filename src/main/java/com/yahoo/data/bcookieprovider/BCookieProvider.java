package com.yahoo.data.bcookieprovider;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.AOCookie;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.AccountIdentifiers;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.BCookie;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.BCookieProviderImpl;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.GooglePlayWrapper;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.PrivacyCookie;

import java.net.HttpCookie;
import java.util.Properties;

/**
 * The main interface for the BCookieProvider Library.
 */
public interface BCookieProvider extends PrivacyClient {

    /**
     * Bcookie error constants
     */
    int ERROR_SETCOOKIE = 1;
    /**
     * CompletionCallback reports success as 0, so these error codes must stay non-zero and
     * distinct from one another.
     */
    int ERROR_UNKNOWN = 2;
    int ERROR_SET_ELSID_GUID = 3;
    int ERROR_SET_ESID_GUID = 4;
    int ERROR_REMOVE_GUID  = 5;

    /**
     * Bcookie source indicator constants
     */
    int BCOOKIE_SOURCE_MACADDRESS = 0;
    /**
     * No constant here uses the value 1. CookieData.isReady treats BCOOKIE_SOURCE_MACADDRESS (0)
     * as not ready, and a blank CookieData starts with 0, so renumbering 0 changes which objects
     * count as ready.
     */
    int BCOOKIE_SOURCE_ANDROIDID = 2;
    int BCOOKIE_SOURCE_UUID = 3;
    int BCOOKIE_SOURCE_ADVERTISERID = 4;
    /**
     * BCOOKIE_SOURCE_UNKNOWN (5) is not 0, so CookieData.isReady does not reject a cookie whose
     * source is unknown.
     */
    int BCOOKIE_SOURCE_UNKNOWN = 5;

    /**
     * Bcookie and aoCookie names
     */
    String BCOOKIE_NAME = "B";
    /**
     * BCookieProviderFactory.generateCookieHeader compares cookie names with BCOOKIE_NAME ignoring
     * case. For hosts that do not contain ".yahoo.com" it also sends that cookie's value as BX.
     */
    String AOCOOKIE_NAME = "AO";

    /**
     * Configuration key for the targeting opt out setting
     */
    String CONFIG_OPTION_TARGETING_OPT_OUT = "ConfigOptionTargetingOptOut";

    /**
     * The callback interface that is notified when the refresh(CompletionCallback) operation completes
     */
    public interface CompletionCallback {
        /**
         * The completion callback that is notified when refresh is completed and all internal operations
         * are flushed
         * @param errorcode If the operation is unsuccessful, this value represents the error. If operation
         *                  is successful, the value is 0. The BCookiProvider.ERROR_ prefixed errorcodes can
         *                  be used.
         * @param provider The BCookieProvider instance on which the operation was caused
         */
        void onCompleted( int errorcode, BCookieProvider provider);
    }

    /**
     * The callback interface that is notified whenever there is an internal change to the BCookieProvider providing a new set of
     * CookieData
     */
    public interface OnCookieChangeObserver {
        /**
         * The callback interface that is notified whenever there is an internal change to the BCookieProvider providing a new set of
         * CookieData
         * @param provider The {@link BCookieProvider} for which a cookie change event occurred
         * @param cookieData The new {@link CookieData}
         */
        void onCookieChanged( BCookieProvider provider, CookieData cookieData );
    }

    /**
     * A utility to build and configure a default instance of BCookieProvider
     */
    class Builder{
        /**
         * Only context and configuration have setters. The other fields are never assigned here,
         * so build() always passes null for each of them.
         */
        private Context context;
        private Properties configuration;
        private GooglePlayWrapper googlePlayWrapper;
        private BCookie bCookie;
        private AOCookie aoCookie;
        private PrivacyCookie privacyCookie;
        private ExecutorQueue executorQueue;
        private AccountIdentifiers accountIdentifiers;
        public Builder(){
        }

        /**
         * Set the android context for this instance of BCookieProvider
         * @param context the android context
         * @return the builder instance after setting context
         */
        public Builder setContext(Context context){
            // Stored as given. A null context is not rejected here.
            this.context = context;
            return this;
        }

        /**
         * Set the configuration properties for this instance of BCookieProvider
         * @param configuration the configuration properties
         * @return the builder instance after setting configuration
         */
        public Builder setConfiguration(Properties configuration){
            // BCookieProviderFactory reads CONFIG_OPTION_TARGETING_OPT_OUT from these properties.
            // A missing key counts as "0", and only "1" or "true" in any case counts as opted out.
            this.configuration = configuration;
            return this;
        }

        /**
         * Configures and builds an instance of BCookieProvider
         * @return a configured instance of BCookieProvider
         */
        public BCookieProvider build(){
           // Each call returns a new instance. It does not become the factory's default, so
           // getDefault and getConfiguredDefault will not return it.
           return new BCookieProviderImpl(context, configuration, bCookie,aoCookie,googlePlayWrapper, privacyCookie,
                   executorQueue,accountIdentifiers);
        }
    }

    /**
     * Get a set of cookies and associated data. This call is synchronous but can take long if data is not ready yet.
     * Preferable to use {@link BCookieProvider#addCookieChangeObserver(OnCookieChangeObserver)} where the cookie change
     * callback will only be called when data is available
     * @return A {@link CookieData} object with a potentially complete set of current cookies
     */
    CookieData getCookieData();

    /**
     * Cached cookie that only looks at currently available cookie and does not try to fetch a new set. This operation
     * is non blocking
     * @return A {@link CookieData} object with a potentially complete set of current cookies
     */
    CookieData getCachedCookieData();

    /**
     * Pass in CompletionCallback which will be called at the end asynchronously. The refresh sequence is
     * 1. Renew AO Cookie by calling into AODC. (May be cached if done recently)
     * 2. Renew B Cookie either by local generation or remote with AO (May be cached / recently generated)
     * 3. Take an ad identifier, either ALID or GAID as the udid and cache CookieData for access to parameters
     * 4. Internally refresh compliance header for GDPR/CCPA compliance
     * 5. Send off an update B/AO Cookie Pair to all observers
     * 6. Callback the completion callback
     * Notes : Any calls to refresh() will be ignored until in-progress refresh is completed. The callback for
     * the ignored call will also not be made.
     * @param completionCallback Callback interface that is notified when the operation is complete
     */
    void refresh(CompletionCallback completionCallback );

    /**
     * Same as above, no set completionCallback. Callbacks through OnCookieChangeObservers still work. Other than
     * refresh(CompletionCallback), this does the same thing.
     */
    void refresh();

    /**
     * Craft a set of cookies from existing bCookie and aoCookie. Deprecated
     * @param bCookie The bCookie {@link HttpCookie}
     * @param aoCookie The aoCookie {@link HttpCookie}
     * @param completionCallback Callback made after either successful operation or error of setting cookies
     */
    @Deprecated
    void setCookies( HttpCookie bCookie, HttpCookie aoCookie, CompletionCallback completionCallback );

    /**
     * Add a given domain to be used for all cookies
     * @param domain The String domain
     */
    void addDomain( String domain );

    /**
     * Remove a given domain that will no longer be used
     * @param domain The String domain
     */
    void removeDomain( String domain );

    /**
     * Add a cookie change observers. Will be called when cookie changes.
     * @param observer The observer that will be notified
     */
    void addCookieChangeObserver(OnCookieChangeObserver observer);

    /**
     * Remove a given observer that will no longer observe cookie changes
     * @param observer The observer that will be removed
     */
    void removeCookieChangeObserver(OnCookieChangeObserver observer);

    /**
     * Set a EACRUM(ELSID) and secondaryeSID(GUCookie) value that can be used internally as
     * cookies during PrivacyClient cookie setting methods
     * @param eACrum The eACrum(ELSID) String value
     * @param esId The secondaryeSID(GUCookie) String value
     * @param callback Callback that might be called after operation is done. May be null
     */
    void setGuidWithElsid( String eACrum, String esId, CompletionCallback callback );

    /**
     * Set a eSID and secondaryeSID(GUCookie) value that can be used internally as
     * cookies during PrivacyClient cookie setting methods
     * @param eSID The eSID String value
     * @param secondaryeSID The secondaryeSID(GUCookie) String value
     * @param callback Callback that might be called after operation is done. May be null
     */
    void setGuidWitheSid( String eSID, String secondaryeSID, CompletionCallback callback);

    /**
     * Remove a EACRUM/ESID and secondaryeSID(GUCookie) value that have been previously set
     * @param callback Callback that might be called after operation is done. May be null
     */
    void removeGuid( CompletionCallback callback);

    /**
     * Returns GDPR related compliance header name
     * @return GDPR related compliance header name
     */
    String getGDPRComplianceHeaderName();
    /**
     * Returns GDPR related compliance header value
     * @return GDPR related compliance header value
     */
    String getGDPRComplianceHeaderValue();
    /**
     * Returns GDPR related compliance status
     * @return GDPR related compliance sttaus
     */
    boolean isGDPRCompliant();
}
