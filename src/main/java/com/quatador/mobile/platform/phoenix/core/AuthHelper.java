/*
 * Runs the client side of an OAuth sign-in and the later token calls against the configured
 * identity server. It builds a browser authorization request from the app's config and the
 * caller's parameters. It then checks the redirect for errors and a matching state before AppAuth
 * exchanges the code. That first token response is traded again by exchangeRefreshTokenInternal,
 * and only the second, stricter result creates and saves the account. The static exchange, refresh
 * and revoke methods each build a form body, post it with AccountNetworkAPI, and send the reply
 * through one parse method on success, or through handleHttpError and handleOAuthError on failure.
 * The instance keeps the request between the two halves of the browser flow, so saveState and the
 * Bundle constructor carry it across activity recreation, and initAuthorizationService must run
 * before a code exchange.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.util.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.BrowserBlacklist;
import net.openid.appauth.browser.VersionRange;
import net.openid.appauth.browser.VersionedBrowserMatcher;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds one browser sign-in attempt. The static members serve token calls that need
 * only a Context and an account's stored tokens.
 */
class AuthHelper {
    /**
     * Created by initAuthorizationService and used by exchangeAuthorizationCode. It stays null
     * until that call, so a code exchange started earlier dereferences null.
     */
    AuthorizationService authorizationService;
    /**
     * The pending authorization request, set by either constructor. handleAuthResponse builds the
     * response from it and compares its state with the redirect's, and saveState writes it out.
     */
    AuthorizationRequest request;
    /**
     * Set by buildAuthRequest as a side effect of building request, so it is the builder that
     * produced request.
     */
    private AuthorizationRequest.Builder requestBuilder;

    // The AO cookie is only sent along when its value contains no control characters.
    private static String buildCookieHeader(BCookieProvider bCookieProvider) {
        // Returns null, so no Cookie header is sent, when there is no cached cookie data or either
        // cookie is missing. Otherwise the pairs are joined with a semicolon and no space, AO
        // first. Example: an AO value containing a newline fails the check below, so the result is
        // just the B pair, such as "B=xyz". The B cookie's value is used without that check.
        CookieData cookieData = bCookieProvider.getCachedCookieData();
        if (cookieData == null || cookieData.bCookie == null || cookieData.aoCookie == null) {
            return null;
        }

        // Both pairs are built before the check, but the AO pair is used only if its name and
        // value pass isValidCookieValue.
        String aoCookieString = cookieData.aoCookie.getName() + "=" + cookieData.aoCookie.getValue();
        String bCookieString = cookieData.bCookie.getName() + "=" + cookieData.bCookie.getValue();
        if (isValidCookieValue(cookieData.aoCookie.getName(), cookieData.aoCookie.getValue())) {
            return aoCookieString + ";" + bCookieString;
        } else {
            return bCookieString;
        }
    }

    /**
     * Accepts a value only if every character is a tab or lies between 0x20 and 0x7E. This rules
     * out DEL and every non-ASCII character. A null or empty name, or a null value, is rejected.
     * An empty value passes because the loop never runs. Example: "ab\tc" passes, while "café"
     * fails at the accented character.
     */
    private static boolean isValidCookieValue(String name, String value) {
        if (name == null) {
            return false;
        }

        if (name.isEmpty()) {
            return false;
        }

        if (value == null) {
            return false;
        }

        final int len = value.length();

        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);

            // && binds tighter than ||, so this reads as (a control character other than tab) or
            // (0x7F and above).
            if (c < 0x20 && c != '\t' || c >= 0x7f) {
                return false;
            }
        }

        return true;
    }

    /**
     * Requires access token, refresh token, device secret and cookies to be non-empty; the id
     * token isn't checked. Used by exchangeIdTokenForOathTokens. A complete response leads to one
     * onSuccess with the whole parsed TokenData, and anything else to one
     * onError(REAUTHORIZE_USER).
     */
    @VisibleForTesting
    static void parseFourFieldResponse(String response, TokenCallback callback) {
        boolean error = false;

        try {
            // Any JSONException from TokenData.parse is mapped to the same REAUTHORIZE_USER as an
            // empty field.
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String refreshToken = data.refreshToken;
            String deviceSecret = data.deviceSecret;
            String cookies = data.cookies;

            // TextUtils.isEmpty treats null and "" alike, so a null field and an empty string both
            // count as failures.
            error = TextUtils.isEmpty(accessToken) ||
                    TextUtils.isEmpty(refreshToken) ||
                    TextUtils.isEmpty(deviceSecret) ||
                    TextUtils.isEmpty(cookies);

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;
        }

        // Reached only on failure, since the success branch returns early. The flag covers both
        // the empty-field path and the JSONException path.
        if (error) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Requires all five of access token, cookies, refresh token, device secret and id token. Used
     * by exchangeForMigrationTokens. A failure of any kind ends in onError(REAUTHORIZE_USER).
     */
    @VisibleForTesting
    static void parseFullTokenResponse(String response, TokenCallback callback) {
        boolean error = false;

        try {
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String cookies = data.cookies;
            String refreshToken = data.refreshToken;
            String deviceSecret = data.deviceSecret;
            String idToken = data.idToken;

            error = TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(cookies)
                    || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(deviceSecret)
                    || TextUtils.isEmpty(idToken);

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;
        }

        if (error) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Checks the same five fields as parseFullTokenResponse and maps failures the same way. This
     * one serves exchangePwToken.
     */
    @VisibleForTesting
    static void parseFiveFieldResponse(String response, TokenCallback callback) {
        boolean error = false;

        try {
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String cookies = data.cookies;
            String refreshToken = data.refreshToken;
            String deviceSecret = data.deviceSecret;
            String idToken = data.idToken;

            error = TextUtils.isEmpty(accessToken) ||
                    TextUtils.isEmpty(cookies) ||
                    TextUtils.isEmpty(refreshToken) ||
                    TextUtils.isEmpty(deviceSecret) ||
                    TextUtils.isEmpty(idToken);

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;
        }

        if (error) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Only access token and cookies are required. Unlike the other parsers, a failure here reports
     * INVALID_RESPONSE instead of REAUTHORIZE_USER, so callers of exchangeIdTokenForAsdkToken see
     * a different code for a bad reply.
     */
    @VisibleForTesting
    static void parseTwoFieldResponse(String response, TokenCallback callback) {
        boolean error = false;

        try {
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String cookies = data.cookies;

            error = TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(cookies);

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;
        }

        if (error) {
            callback.onError(OnGetTokenResponse.INVALID_RESPONSE);
        }
    }

    /**
     * Serves exchangeIdTokenForIdToken. Like parseFullTokenResponse, it requires access token,
     * refresh token, device secret, id token and cookies before calling onSuccess.
     */
    @VisibleForTesting
    static void parseAllTokenFields(String response, TokenCallback callback) {
        boolean error = false;

        try {
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String refreshToken = data.refreshToken;
            String deviceSecret = data.deviceSecret;
            String idToken = data.idToken;
            String cookies = data.cookies;

            error = TextUtils.isEmpty(accessToken) ||
                    TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(deviceSecret) ||
                    TextUtils.isEmpty(idToken) || TextUtils.isEmpty(cookies);

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;
        }

        if (error) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Only the refresh token is checked, so a reply with an empty access token still reaches
     * onSuccess. Called by refreshSession, whose plain refresh_token grant asks for nothing more.
     */
    @VisibleForTesting
    static void parseAccessTokenResponse(String response, TokenCallback callback) {
        try {
            TokenData data = TokenData.parse(response);
            String refreshToken = data.refreshToken;

            if (TextUtils.isEmpty(refreshToken)) {
                callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            } else {
                callback.onSuccess(data);
            }
        } catch (JSONException e) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Requires access token and device secret for the refresh_token grant in
     * refreshWithDeviceSecret. Each empty field is logged under its own code, so a reply missing
     * both produces two log entries but still only one onError(REAUTHORIZE_USER). A parse failure
     * logs code 3 with the exception message.
     */
    @VisibleForTesting
    static void parseRefreshResponse(String response, TokenCallback callback) {
        boolean error = false;
        final PhoenixAnalytics mTracker = PhoenixAnalytics.getInstance();

        try {
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String deviceSecret = data.deviceSecret;

            boolean isAccessTokenEmpty = TextUtils.isEmpty(accessToken);
            boolean isDeviceSecretEmpty = TextUtils.isEmpty(deviceSecret);

            if (isAccessTokenEmpty) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        2,
                        "Server response contains access token key but value is empty");
            }

            if (isDeviceSecretEmpty) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        13,
                        "Server response contains device secret key but value is empty");
            }

            // Both empty-field checks log first; the decision to fail is made only after both have
            // run.
            error = isAccessTokenEmpty || isDeviceSecretEmpty;

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;

            mTracker.logErrorCode("phnx_refresh_token_server_error",
                    3,
                    "Server response missing required fields " + e.getMessage());
        }

        if (error) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Each static token call posted through AccountNetworkAPI uses these headers, while revocation
     * passes none. They say JSON is expected back and the body is form encoded. The Cookie header
     * is added only when buildCookieHeader finds a usable cookie pair.
     */
    private static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // The provider is looked up on each call, so each request uses whatever cookies are cached
        // at that moment.
        BCookieProvider bCookieProvider = BCookieProviderFactory.getDefault(context);
        String cookieString = buildCookieHeader(bCookieProvider);
        if (cookieString != null) {
            headers.put("Cookie", cookieString);
        }
        return headers;
    }

    /**
     * Returns null when this helper was restored from a Bundle, because only the Context
     * constructor path runs buildAuthRequest.
     */
    AuthorizationRequest.Builder getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * Builds the request immediately. customParams is changed in place: prompt and login_hint are
     * removed from it, and specId may be added.
     */
    AuthHelper(@NonNull Context context,
               @NonNull Map<String, String> customParams) {
        request = buildAuthRequest(context, customParams);
    }

    /**
     * Restores the request that saveState wrote under the same key, so the two key strings must
     * stay identical. authorizationService and requestBuilder are not restored and stay null.
     * Throws JSONException when the stored string can't be deserialized.
     */
    AuthHelper(@NonNull Bundle savedInstanceState) throws JSONException {
        request = AuthorizationRequest.jsonDeserialize(savedInstanceState.getString("SAVED_AUTH_REQUEST_KEY"));
    }

    /**
     * Excludes one browser package from showing the sign-in page. It is matched by its signature
     * hash, at any version and not as a custom tab, and AppAuth chooses among the remaining
     * browsers. Must run before exchangeAuthorizationCode.
     */
    void initAuthorizationService(@NonNull Context context) {
        AppAuthConfiguration appAuthConfiguration = new AppAuthConfiguration.Builder()
                .setBrowserMatcher(new BrowserBlacklist(
                        new VersionedBrowserMatcher("com.UCMobile.intl",
                                "qKZyscMGGsrgs9NlOC9kvsNrYysxJc0i1qIiYZ76uORW67l3sJmKzidQD_fR3VUDhPqMc9pbgDsZEw6lLNdJiA==",
                                false, VersionRange.ANY_VERSION)))
                .setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
                .build();
        authorizationService = new AuthorizationService(context, appAuthConfiguration);
    }

    /**
     * Does nothing if initAuthorizationService was never called; otherwise it releases the AppAuth
     * service.
     */
    void dispose() {
        if (authorizationService != null) {
            authorizationService.dispose();
        }
    }

    /**
     * Requires request to be non-null, which both constructors ensure when they complete.
     */
    void saveState(Bundle outState) {
        outState.putString("SAVED_AUTH_REQUEST_KEY", request.jsonSerializeString());
    }

    /**
     * Each failure path reports result 9001 with no Intent. A null Uri comes with no exception. An
     * "error" query parameter becomes an AuthorizationException built from the OAuth error
     * template. A state mismatch becomes STATE_MISMATCH. Only a redirect that passes all three
     * checks goes on to the code exchange.
     */
    void handleAuthResponse(@NonNull final Context context,
                            Uri uri,
                            @NonNull final AuthCallback authCallback) {
        if (uri == null) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "handleAuthResponse: Uri is null");
            authCallback.onResult(9001, null, null);
            return;
        }

        // error_uri is optional, so parseUri turns a missing value into null instead of parsing
        // it.
        if (uri.getQueryParameterNames().contains("error")) {
            String error = uri.getQueryParameter("error");
            AuthorizationException ex = AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.AuthorizationRequestErrors.byString(error),
                    error,
                    uri.getQueryParameter("error_description"),
                    parseUri(uri.getQueryParameter("error_uri")));
            PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "handleAuthResponse: Error code: " + ex.code + " Error message: " + ex.errorDescription);
            authCallback.onResult(9001, null, ex);
            return;
        }

        // The response is bound to request, and both the state check below and AppAuth's token
        // exchange rely on that binding.
        AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                .fromUri(uri)
                .build();
        // TextUtils.equals is null-safe: two null states count as a match, but one null against a
        // value does not. This comparison ties the redirect to the request this helper sent.
        if (!TextUtils.equals(request.state, response.state)) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "handleAuthResponse: State does not match request");
            authCallback.onResult(9001, null, AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH);
            return;
        }
        exchangeAuthorizationCode(context, response, authCallback);
    }

    /**
     * Makes two round trips. First, AppAuth trades the code at the token endpoint, adding the
     * stored device secret, the common parameters and device info, and authenticates with the
     * cookie header from CookieClientAuthentication. Its refresh token and the device_secret in
     * additionalParameters then go to exchangeRefreshTokenInternal, whose result reaches
     * createExchangeCallback together with this first TokenResponse. Throws IllegalStateException,
     * before any network call, when the response has no code.
     */
    void exchangeAuthorizationCode(@NonNull final Context context,
                                   @NonNull final AuthorizationResponse authResp,
                                   @NonNull final AuthCallback authCallback) {
        if (authResp.authorizationCode == null) {
            throw new IllegalStateException("authorizationCode not available for exchange request");
        }

        // The singleton for this context is cast to AuthManager, so any other implementation would
        // throw ClassCastException here.
        final AuthManager mAuthManager = (AuthManager) AuthManager.getInstance(context);
        Map<String, String> additionalParams = new HashMap<>();
        additionalParams.put("requested_token_type", "urn:ietf:params:oauth:token-type:oath-tokens");
        // Sends the device secret that AuthManager holds for this context; its value isn't checked
        // here.
        additionalParams.put("device_secret", mAuthManager.getDeviceSecret());
        BaseUriBuilder.putCommonParams(context, additionalParams);
        addDeviceInfo(context, additionalParams);

        // createTokenExchangeRequest combines the authorization code and the original request's
        // redirect URI with these extra parameters.
        TokenRequest tokenRequest = authResp.createTokenExchangeRequest(additionalParams);
        ClientAuthentication clientAuthentication = new CookieClientAuthentication(context);

        authorizationService.performTokenRequest(tokenRequest, clientAuthentication,
                (tokenResponse, ex) -> {
                    if (ex != null) {
                        PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "performTokenRequest: Error code: " + ex.code + " Error message: " + ex.errorDescription);
                        authCallback.onResult(9001, null, ex);
                    } else if (tokenResponse != null) {
                        // If the first response lacks either value, exchangeRefreshTokenInternal
                        // fails at once with REAUTHORIZE_USER, and createExchangeCallback turns
                        // that into 9001.
                        exchangeRefreshTokenInternal(context, tokenResponse.refreshToken,
                                tokenResponse.additionalParameters.get("device_secret"),
                                AuthConfig.fromContext(context),
                                createExchangeCallback(context, tokenResponse, authCallback));
                    } else {
                        PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "performTokenRequest: AuthorizationException and TokenResponse are null");
                        authCallback.onResult(9001, null, null);
                    }
                });
    }

    /**
     * Writes with put, so any existing entries under these three names are replaced. device_name
     * and device_type both take the device model.
     */
    private static void addDeviceInfo(Context context, @NonNull Map<String, String> parameters) {
        parameters.put("device_id", PhoenixUtils.DeviceInfoUtils.getDeviceId(context));
        parameters.put("device_name", PhoenixUtils.DeviceInfoUtils.getDeviceModel());
        parameters.put("device_type", PhoenixUtils.DeviceInfoUtils.getDeviceModel());
    }

    /**
     * Swaps a refresh token for a fresh token set with the token-exchange grant, sending the
     * refresh token as subject and the device secret as actor. If either input is empty, the call
     * ends at once with REAUTHORIZE_USER and no request is made. The reply must pass
     * parseStrictTokenResponse, which also demands cookies and a crumb. HTTP failures go through
     * handleHttpError.
     */
    @VisibleForTesting
    private static void exchangeRefreshTokenInternal(@NonNull final Context context,
                                                     String refreshToken,
                                                     String deviceSecret,
                                                     AuthConfig config,
                                                     final TokenCallback callback) {
        if (TextUtils.isEmpty(refreshToken)
                || TextUtils.isEmpty(deviceSecret)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        String clientId = config.getClientId();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        form.put("actor_token", deviceSecret);
        form.put("subject_token_type", "urn:ietf:params:oauth:token-type:refresh_token");
        form.put("subject_token", refreshToken);
        addDeviceInfo(context, form);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseStrictTokenResponse(response, callback);
            }
        });
    }

    /**
     * Turns the second exchange's outcome into the final sign-in result. On success, the account
     * is built from the first TokenResponse and then filled from the second call's TokenData. A
     * null session, or any onError, gives authCallback 9001 with no Intent and no exception.
     */
    private TokenCallback createExchangeCallback(final Context context,
                                                 final TokenResponse tokenResponse,
                                                 final AuthCallback authCallback) {
        return new TokenCallback() {
            @Override
            public void onSuccess(@NonNull TokenData data) {
                final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
                // The account is created from the AppAuth token response, not from data; data only
                // fills it in the next steps.
                AccountSession accountSession = (AccountSession) authManager.addAccountFromTokenResponse(tokenResponse);
                if (accountSession != null) {
                    // Order matters here. The session is filled, enabled and marked valid before
                    // updateAccount, so the stored copy is complete. The device secret is stored
                    // only after the account is saved.
                    accountSession.applyIdentityResult(data);
                    accountSession.setEnabled(true);
                    accountSession.setDeviceSessionValid(true);
                    authManager.updateAccount(accountSession);
                    authManager.updateDeviceSecretForAll(data.deviceSecret);

                    // Migration runs only when the manager reports that account type and the
                    // session has no pw token yet. Its callbacks only log, so its outcome never
                    // changes what authCallback receives.
                    if (authManager.isYahooAccountType()) {
                        if (TextUtils.isEmpty(accountSession.getPwToken())) {
                            accountSession.migrateToSdk(context, new OnRefreshTokenResponse() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(int errorCode) {
                                    PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "ssoFromPhoenixToASDK: PWToken could not be added to ASDK storage");
                                }
                            });
                        }
                    }

                    // The Intent starts with just the username extra; "expn" is added below only
                    // when an id token is present.
                    Intent intent = buildResultIntent(accountSession);

                    try {
                        String idToken = accountSession.getIdToken();
                        if (!TextUtils.isEmpty(idToken)) {
                            intent.putExtra("expn", IdTokenClaims.parse(idToken).getIaf());
                        }
                    } catch (JSONException | IllegalArgumentException e) {
                        // If the idToken is not available or unparsable, don't put the expiration in the Intent
                    }
                    // Saves the session a second time, after the migration call and the id token
                    // read, so the stored copy matches the session as it stands when the result is
                    // sent.
                    authManager.updateAccount(accountSession);
                    authCallback.onResult(Activity.RESULT_OK, intent, null);
                } else {
                    PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "exchangeIdentityCredentials: Account could not be added");
                    authCallback.onResult(9001, null, null);
                }
            }

            @Override
            public void onError(int errorCode) {
                PhoenixUtils.PhoenixLogger.logInfo("AuthHelper", "exchangeIdentityCredentials: Cannot get identity credentials");
                authCallback.onResult(9001, null, null);
            }
        };
    }

    /**
     * Delegates to exchangeRefreshTokenInternal with the account's refresh token and the config
     * from context. It therefore has the same empty-input guard, the same strict parsing and the
     * same error mapping.
     */
    static void exchangeRefreshToken(@NonNull final Context context,
                                     @NonNull final IAuthHelperInfo authHelperInfo,
                                     String deviceSecret,
                                     final TokenCallback callback) {
        String refreshToken = authHelperInfo.getRefreshToken();
        exchangeRefreshTokenInternal(context, refreshToken, deviceSecret, AuthConfig.fromContext(context), callback);
    }

    /**
     * Asks for migration tokens for the IdP audience. Unlike the other exchanges, the form carries
     * no device info, and only the refresh token is checked before posting. Replies must pass
     * parseFullTokenResponse.
     */
    static void exchangeForMigrationTokens(@NonNull final Context context,
                                           @NonNull final IAuthHelperInfo authHelperInfo,
                                           String deviceSecret,
                                           final TokenCallback callback) {

        String refreshToken = authHelperInfo.getRefreshToken();

        if (TextUtils.isEmpty(refreshToken)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();
        String audience = new Uri.Builder().scheme("https").authority(AuthConfig.buildIdpHost(context)).build().toString();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        form.put("requested_token_type", "urn:ietf:params:oauth:token-type:migration-tokens");
        form.put("audience", audience);
        form.put("subject_token_type", "urn:ietf:params:oauth:token-type:refresh_token");
        form.put("subject_token", refreshToken);
        form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        form.put("actor_token", deviceSecret);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseFullTokenResponse(response, callback);
            }
        });
    }

    /**
     * A plain refresh_token grant that also sends the device secret and device info, asking for
     * the same oath-tokens type as the code exchange. The reply is checked by
     * parseRefreshResponse, so only access token and device secret are required.
     */
    static void refreshWithDeviceSecret(@NonNull final Context context,
                                        @NonNull final IAuthHelperInfo authHelperInfo,
                                        String deviceSecret,
                                        final TokenCallback callback) {

        String refreshToken = authHelperInfo.getRefreshToken();

        if (TextUtils.isEmpty(refreshToken)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "refresh_token");
        form.put("requested_token_type", "urn:ietf:params:oauth:token-type:oath-tokens");
        form.put("refresh_token", refreshToken);
        form.put("device_secret", deviceSecret);
        addDeviceInfo(context, form);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseRefreshResponse(response, callback);
            }
        });
    }

    /**
     * Exchanges the account's id token, with the device secret as actor, for oath tokens. Both
     * inputs must be non-empty, or REAUTHORIZE_USER is reported without a request. A reply needs
     * access token, refresh token, device secret and cookies.
     */
    static void exchangeIdTokenForOathTokens(@NonNull final Context context,
                                             @NonNull final IAuthHelperInfo authHelperInfo,
                                             String deviceSecret,
                                             final TokenCallback callback) {

        String idToken = authHelperInfo.getIdToken();

        if (TextUtils.isEmpty(deviceSecret) || TextUtils.isEmpty(idToken)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();
        String audience = new Uri.Builder().scheme("https").authority(AuthConfig.buildIdpHost(context)).build().toString();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        form.put("requested_token_type", "urn:ietf:params:oauth:token-type:oath-tokens");
        form.put("audience", audience);
        form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        form.put("actor_token", deviceSecret);
        form.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
        form.put("subject_token", idToken);
        addDeviceInfo(context, form);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseFourFieldResponse(response, callback);
            }
        });
    }


    /**
     * Same shape as the other id-token exchanges, but asks for an asdk_token with the fixed
     * audience "androidasdk". Missing inputs report INVALID_REQUEST here rather than
     * REAUTHORIZE_USER, and the reply needs only access token and cookies.
     */
    static void exchangeIdTokenForAsdkToken(@NonNull final Context context,
                                            @NonNull final IAuthHelperInfo authHelperInfo,
                                            String deviceSecret,
                                            final TokenCallback callback) {
        String idToken = authHelperInfo.getIdToken();

        if (TextUtils.isEmpty(deviceSecret) || TextUtils.isEmpty(idToken)) {
            callback.onError(OnGetTokenResponse.INVALID_REQUEST);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        form.put("requested_token_type", "urn:x-oath:params:oauth:token-type:asdk_token");
        form.put("audience", "androidasdk");
        form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        form.put("actor_token", deviceSecret);
        form.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
        form.put("subject_token", idToken);
        addDeviceInfo(context, form);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseTwoFieldResponse(response, callback);
            }
        });
    }

    /**
     * Trades an id token for a new id token under the IdP audience. The reply goes through
     * parseAllTokenFields, so it must also contain refresh token, device secret, access token and
     * cookies.
     */
    static void exchangeIdTokenForIdToken(@NonNull final Context context,
                                          @NonNull final IAuthHelperInfo authHelperInfo,
                                          String deviceSecret,
                                          final TokenCallback callback) {

        String idToken = authHelperInfo.getIdToken();

        if (TextUtils.isEmpty(deviceSecret) || TextUtils.isEmpty(idToken)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();
        String audience = new Uri.Builder().scheme("https").authority(AuthConfig.buildIdpHost(context)).build().toString();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        form.put("requested_token_type", "urn:ietf:params:oauth:token-type:id_token");
        form.put("audience", audience);
        form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        form.put("actor_token", deviceSecret);
        form.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
        form.put("subject_token", idToken);
        addDeviceInfo(context, form);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseAllTokenFields(response, callback);
            }
        });
    }

    /**
     * The lightest refresh: only client id, grant type and refresh token are sent, with no device
     * secret and no device info. The reply is accepted when it has a refresh token, because
     * parseAccessTokenResponse checks nothing else.
     */
    static void refreshSession(@NonNull final Context context,
                               @NonNull final IAuthHelperInfo authHelperInfo,
                               final TokenCallback callback) {
        String refreshToken = authHelperInfo.getRefreshToken();

        if (TextUtils.isEmpty(refreshToken)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();

        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseAccessTokenResponse(response, callback);
            }
        });

    }

    /**
     * Trades the pw token, sent as an asdk_token subject, for oath tokens. The actor is the device
     * secret when one is given and the fs cookie otherwise, each with its matching
     * actor_token_type. Only the pw token is checked before posting, and replies must pass
     * parseFiveFieldResponse.
     */
    static void exchangePwToken(@NonNull final Context context,
                                @NonNull final IAuthHelperInfo authHelperInfo,
                                String deviceSecret,
                                String fsCookie,
                                final TokenCallback callback) {
        String pwToken = authHelperInfo.getPwToken();

        if (TextUtils.isEmpty(pwToken)) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            return;
        }

        Map<String, String> headers = buildHeaders(context);
        AuthConfig config = AuthConfig.fromContext(context);
        String clientId = config.getClientId();
        String audience = new Uri.Builder().scheme("https").authority(AuthConfig.buildIdpHost(context)).build().toString();

        Map<String, String> form = new HashMap<String, String>();
        form.put("client_id", clientId);
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        form.put("requested_token_type", "urn:ietf:params:oauth:token-type:oath-tokens");
        form.put("audience", audience);
        // Example: deviceSecret "" with fsCookie "F" sends the fscookie actor type and actor_token
        // "F". A non-empty device secret wins even when an fs cookie is also given.
        if (!TextUtils.isEmpty(deviceSecret)) {
            form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
            form.put("actor_token", deviceSecret);
        } else {
            form.put("actor_token_type", "urn:x-oath:params:oauth:token-type:fscookie");
            form.put("actor_token", fsCookie);
        }
        form.put("subject_token_type", "urn:x-oath:params:oauth:token-type:asdk_token");
        form.put("subject_token", pwToken);
        addDeviceInfo(context, form);

        String body = BaseUriBuilder.buildQueryString(context, form);

        String url = config.getTokenUri().toString();
        AccountNetworkAPI.getInstance(context).postFormAsync(context, url, headers, body, new AccountNetworkAPI.NetworkCallback() {
            @Override
            public void onError(final int errCode, HttpConnectionException ex) {
                handleHttpError(errCode, ex, callback);
            }

            @Override
            public void onSuccess(String response) {
                parseFiveFieldResponse(response, callback);
            }
        });
    }

    /**
     * Used by exchangeRefreshTokenInternal. Access token, device secret, cookies and tcrumb must
     * all be non-empty, while refresh token and id token are not looked at. Each empty field is
     * logged with its own code, 2 to 5, under one event name before the single
     * onError(REAUTHORIZE_USER). A parse failure logs code 6.
     */
    @VisibleForTesting
    static void parseStrictTokenResponse(String response, TokenCallback callback) {
        boolean error = false;
        final PhoenixAnalytics mTracker = PhoenixAnalytics.getInstance();

        try {
            TokenData data = TokenData.parse(response);
            String accessToken = data.accessToken;
            String deviceSecret = data.deviceSecret;
            String cookies = data.cookies;
            String tCrumb = data.tcrumb;

            boolean isAccessTokenEmpty = TextUtils.isEmpty(accessToken);
            boolean isDeviceSecretEmpty = TextUtils.isEmpty(deviceSecret);
            boolean isCookiesEmpty = TextUtils.isEmpty(cookies);
            boolean isCrumbEmpty = TextUtils.isEmpty(tCrumb);

            if (isAccessTokenEmpty) {
                mTracker.logErrorCode("phnx_exchange_identity_credentials_server_error",
                        2,
                        "Server response contains access token key but value is empty");
            }

            if (isDeviceSecretEmpty) {
                mTracker.logErrorCode("phnx_exchange_identity_credentials_server_error",
                        3,
                        "Server response contains device secret key but value is empty");
            }

            if (isCookiesEmpty) {
                mTracker.logErrorCode("phnx_exchange_identity_credentials_server_error",
                        4,
                        "Server response contains cookies key but value is empty");
            }

            if (isCrumbEmpty) {
                mTracker.logErrorCode("phnx_exchange_identity_credentials_server_error",
                        5,
                        "Server response contains tCrumb key but value is empty");
            }

            error = isAccessTokenEmpty || isDeviceSecretEmpty || isCookiesEmpty
                    || isCrumbEmpty;

            if (!error) {
                callback.onSuccess(data);
                return;
            }
        } catch (JSONException e) {
            error = true;

            mTracker.logErrorCode("phnx_exchange_identity_credentials_server_error",
                    6,
                    "Server response missing required fields " + e.getMessage());
        }

        if (error) {
            callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
        }
    }

    /**
     * Maps a network failure to the callback's code. Example: errCode -40 with HTTP 503 gives
     * SERVER_ERROR, with 401 gives GENERAL_ERROR, and with 400 defers to handleOAuthError. Any
     * other errCode is passed to onError unchanged, so callers receive those raw codes alongside
     * the OnGetTokenResponse values.
     */
    @VisibleForTesting
    static void handleHttpError(final int errCode, HttpConnectionException ex, TokenCallback callback) {
        final PhoenixAnalytics mTracker = PhoenixAnalytics.getInstance();
        // Only -40 carries an HTTP error response worth inspecting; other codes are passed through.
        if (-40 == errCode) {
            if (ex == null) {
                mTracker.logErrorCode("phnx_refresh_token_client_error",
                        4,
                        "An error from the server was encountered but no exception information was captured");
                callback.onError(OnGetTokenResponse.GENERAL_ERROR);
                return;
            }

            String responseBody = ex.getRespBody();
            if (responseBody != null) {
                // The body is cut to at most 1000 characters to keep log messages bounded. A null
                // body stays null and appears as "null" in the log text.
                responseBody = responseBody.substring(0, Math.min(responseBody.length(), 1000));
            }
            int responseCode = ex.getRespCode();
            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                handleOAuthError(responseBody, ex, callback);
            } else if (responseCode >= 500 && responseCode < 600) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        11,
                        "Http 5xx code (retry later) encountered. Http status: " + responseCode + " Response Body: " + responseBody);
                callback.onError(OnGetTokenResponse.SERVER_ERROR);
            } else {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        6,
                        "Unrecognized http status code. Http status: " + responseCode + " Response Body: " + responseBody);
                callback.onError(OnGetTokenResponse.GENERAL_ERROR);
            }
        } else {
            callback.onError(errCode);
        }
    }

    /**
     * Reads the OAuth "error" string and maps it. invalid_request gives INVALID_REQUEST;
     * invalid_grant and INVALID_DEVICE_SECRET give REAUTHORIZE_USER; unauthorized_client and
     * invalid_scope get their own codes; invalid_client and unsupported_grant_type give
     * GENERAL_ERROR. Matching is exact and case-sensitive, and an unknown string falls back to
     * REAUTHORIZE_USER. A body that isn't JSON or lacks "error" gives GENERAL_ERROR.
     */
    @VisibleForTesting
    static void handleOAuthError(String responseBody, HttpConnectionException ex, TokenCallback callback) {
        final PhoenixAnalytics mTracker = PhoenixAnalytics.getInstance();
        String error;
        try {
            // The JSON is parsed from ex.getRespBody() itself, so it sees the whole body; the
            // truncated responseBody appears only in log text.
            JSONObject jsonObject = new JSONObject(ex.getRespBody());
            error = jsonObject.getString("error");

            if ("invalid_request".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        7,
                        "Invalid request error");
                callback.onError(OnGetTokenResponse.INVALID_REQUEST);
            } else if ("invalid_client".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_client_error",
                        5,
                        "Invalid client error");
                callback.onError(OnGetTokenResponse.GENERAL_ERROR);
            } else if ("invalid_grant".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        8,
                        "Invalid grant error");
                callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            } else if ("unauthorized_client".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        9,
                        "Unauthorized client error");
                callback.onError(OnGetTokenResponse.UNAUTHORIZED_CLIENT);
            } else if ("unsupported_grant_type".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_client_error",
                        6,
                        "Unsupported grant type error");
                callback.onError(OnGetTokenResponse.GENERAL_ERROR);
            } else if ("invalid_scope".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        10,
                        "Invalid scope error");
                callback.onError(OnGetTokenResponse.INVALID_SCOPE);
            } else if ("INVALID_DEVICE_SECRET".equals(error)) {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        12,
                        "Invalid device secret");
                callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            } else {
                mTracker.logErrorCode("phnx_refresh_token_server_error",
                        4,
                        "Unrecognized error. Http status: " + ex.getRespCode() + " Response Body: " + responseBody);
                callback.onError(OnGetTokenResponse.REAUTHORIZE_USER);
            }
        } catch (JSONException e) {
            mTracker.logErrorCode("phnx_refresh_token_server_error",
                    5,
                    "No error field. Http status: " + ex.getRespCode() + " Response Body: " + responseBody);
            callback.onError(OnGetTokenResponse.GENERAL_ERROR);
        }
    }

    /**
     * Returns null for a null input instead of passing it to Uri.parse.
     */
    Uri parseUri(@Nullable String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * Takes prompt and login_hint out of the caller's map before the rest are copied as extra
     * parameters, so those two go through the builder's own setters. Example:
     * {"prompt":"none","login_hint":"user1","x":"1"} gives prompt "none", login hint "user1" and
     * extra x=1. With neither key, prompt is "login" and no hint is set.
     */
    private AuthorizationRequest buildAuthRequest(@NonNull Context context,
                                                  Map<String, String> customParams) {
        String prompt = removeParam(customParams, "login", "prompt");
        String loginHint = removeParam(customParams, null, "login_hint");
        addSpecId(context, customParams);
        requestBuilder = createRequestBuilder(context, customParams);
        if (!TextUtils.isEmpty(loginHint)) {
            requestBuilder.setLoginHint(loginHint);
        }
        requestBuilder.setPrompt(prompt);
        return requestBuilder.build();
    }

    /**
     * If oldParamName is present, returns its value and removes the entry; otherwise returns
     * newParamName unchanged, so newParamName is only the default. A present key with a null value
     * yields null, not the default.
     */
    private String removeParam(Map<String, String> customParams, String newParamName, String oldParamName) {
        if (customParams != null && customParams.containsKey(oldParamName)) {
            newParamName = customParams.get(oldParamName);
            customParams.remove(oldParamName);
        }
        return newParamName;
    }

    /**
     * Adds specId from the spec_id string resource only when the caller didn't supply one and the
     * resource is non-empty, so an explicit caller value always wins.
     */
    private void addSpecId(@NonNull Context context, Map<String, String> customParams) {
        if (customParams != null && !customParams.containsKey("specId") && !TextUtils.isEmpty(context.getString(R.string.spec_id))) {
            customParams.put("specId", context.getString(R.string.spec_id));
        }
    }

    /**
     * Builds a code-flow request to the config's authorization and token URIs, with no
     * registration endpoint (the null third argument) and with the config's client id and redirect
     * URI.
     */
    @NonNull
    private AuthorizationRequest.Builder createRequestBuilder(@NonNull Context context,
                                                              Map<String, String> customParams) {
        AuthConfig config = AuthConfig.fromContext(context);
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                config.getAuthorizationUri(context), config.getTokenUri(), null);

        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder(serviceConfig,
                        config.getClientId(),
                        "code",
                        config.getRedirectUri());

        // Copies the config's scopes before adding openid and device_sso, so the config's own list
        // isn't modified.
        List<String> scope = new ArrayList<>(config.getScopes());
        scope.add("openid");
        scope.add("device_sso");
        builder.setScopes(scope);

        AuthManager mAuthManager = (AuthManager) AuthManager.getInstance(context);
        Map<String, String> additionalParams = new HashMap<>();
        // Custom parameters are copied after the nonce, so a caller-supplied "nonce" replaces the
        // generated one.
        additionalParams.put("nonce", mAuthManager.generateNonce());

        if (customParams != null && !customParams.isEmpty()) {
            copyNonEmptyParams(customParams, additionalParams);
        }
        builder.setAdditionalParameters(additionalParams);
        return builder;
    }

    /**
     * Skips and logs any entry whose key or value Util.isEmpty flags. The remaining entries
     * overwrite same-named entries in targetMap.
     */
    private void copyNonEmptyParams(Map<String, String> params, Map<String, String> targetMap) {
        if (params == null || targetMap == null) {
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (Util.isEmpty(e.getKey()) || Util.isEmpty(e.getValue())) {
                logEmptyParam(e);
            } else {
                targetMap.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * An entry with both an empty key and an empty value logs two separate events.
     */
    private void logEmptyParam(Map.Entry<String, String> e) {
        if (Util.isEmpty(e.getKey())) {
            PhoenixAnalytics.getInstance().logErrorMessage("phnx_sign_in_empty_custom_param_key_error",
                    "Empty key in key value pair");
        }

        if (Util.isEmpty(e.getValue())) {
            PhoenixAnalytics.getInstance().logErrorMessage("phnx_sign_in_empty_custom_param_value_error",
                    "Empty value for key: " + e.getKey());
        }
    }

    /**
     * Entry point for revocation. It passes isRetryAttempt as true, which here means a retry is
     * still allowed; the nested call passes false, so a 503 is retried at most once. forceRevoke
     * is sent as the string "true" or "false".
     */
    static void revokeToken(@NonNull Context context,
                            @NonNull String tokenString,
                            @Nullable String deviceSecret,
                            @NonNull RevokeTokenResponseListener listener,
                            @NonNull Boolean forceRevoke) {
        revokeTokenInternal(context, tokenString, deviceSecret, listener, forceRevoke, true);
    }

    /**
     * Sends the token as a refresh token, with the client id, and adds the device secret as actor
     * only when it is non-null. No headers are passed, unlike the token calls.
     */
    private static void revokeTokenInternal(@NonNull Context context,
                                            @NonNull String tokenString,
                                            @Nullable String deviceSecret,
                                            @NonNull RevokeTokenResponseListener listener,
                                            @NonNull Boolean forceRevoke,
                                            @NonNull Boolean isRetryAttempt) {
        AuthConfig config = AuthConfig.fromContext(context);
        String url = config.getRevokeUri().toString();

        Map<String, String> params = new HashMap<>();
        params.put("token", tokenString);
        params.put("token_type_hint", "urn:ietf:params:oauth:token-type:refresh_token");
        params.put("client_id", config.getClientId());
        if (deviceSecret != null) {
            params.put("actor_token", deviceSecret);
            params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        }
        params.put("forceRevoke", forceRevoke.toString());
        String body = BaseUriBuilder.buildQueryString(context, params);
        AccountNetworkAPI.getInstance(context).postFormAsync(
                context,
                url,
                null,
                body,
                new AccountNetworkAPI.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(int errorCode, HttpConnectionException ex) {
                        // Checks run in order. A network-error code wins over any HTTP status,
                        // then comes 428, then a 503 while a retry is still allowed. Everything
                        // else, including a second 503 or a missing exception, becomes
                        // GENERAL_ERROR.
                        if (errorCode == OnGetTokenResponse.NETWORK_ERROR) {
                            listener.onError(RevokeTokenResponseListener.RevokeTokenError.NETWORK_ERROR);
                        } else if (ex != null && ex.getRespCode() == 428) {
                            listener.onError(RevokeTokenResponseListener.RevokeTokenError.PRECONDITION_REQUIRED);
                        } else if (ex != null && ex.getRespCode() == HttpURLConnection.HTTP_UNAVAILABLE && isRetryAttempt) {
                            // retry endpoint call once in case of service unavailable exception
                            AuthHelper.revokeTokenInternal(context, tokenString, deviceSecret, listener, forceRevoke, false);
                        } else {
                            listener.onError(RevokeTokenResponseListener.RevokeTokenError.GENERAL_ERROR);
                        }
                    }
                });
    }

    /**
     * The Intent carries only the username extra; createExchangeCallback may add "expn".
     */
    static Intent buildResultIntent(IAccount account) {
        Intent intent = new Intent();
        intent.putExtra("username", account.getUserName());
        return intent;
    }

    /**
     * Authenticates AppAuth's token request with the cookie header and a client_id parameter
     * instead of a client secret. The provider is fetched once, but the header is rebuilt from its
     * cached data on each request. A null map, meaning no cookie header, is returned while the
     * cookies are unusable.
     */
    static class CookieClientAuthentication implements ClientAuthentication {
        private BCookieProvider cookieProvider;

        CookieClientAuthentication(@NonNull Context context) {
            cookieProvider = BCookieProviderFactory.getDefault(context);
        }

        @Override
        public final Map<String, String> getRequestHeaders(@NonNull String clientId) {
            String cookie = buildCookieHeader(cookieProvider);
            return cookie == null ? null : Collections.singletonMap("Cookie", cookie);
        }

        @Override
        public final Map<String, String> getRequestParameters(@NonNull String clientId) {
            return Collections.singletonMap("client_id", clientId);
        }
    }

    /**
     * Each parse method above ends in exactly one of these calls. onError receives an
     * OnGetTokenResponse code, or a raw network code passed through by handleHttpError.
     */
    interface TokenCallback {
        void onSuccess(@NonNull TokenData data);

        void onError(int code);
    }

    /**
     * On success, result is Activity.RESULT_OK with the username Intent. On failure it is 9001
     * with a null Intent and an exception that may itself be null.
     */
    interface AuthCallback {
        void onResult(int result, Intent data, AuthorizationException ex);
    }

    /**
     * Revocation outcome. onError carries one of the three reasons chosen in revokeTokenInternal.
     */
    interface RevokeTokenResponseListener {
        enum RevokeTokenError {
            NETWORK_ERROR,
            GENERAL_ERROR,
            PRECONDITION_REQUIRED
        }

        void onSuccess();

        void onError(RevokeTokenError error);
    }
}
