/*
 * Prepares privacy dashboard and do-not-sell links for a host app. Each prepare call runs on
 * BackgroundExecutor. It merges identifiers from registered clients with device data into a device
 * session request, posts it, refreshes consent unless a record is stored and needs no recheck, and
 * fetches legal links only in night mode. It then builds a response and hands it to the request's
 * callback, or hands the error to the callback's failure method. One lazily created instance holds
 * the registered clients that every request reads.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {

    public static final String OATH_PRIVACY_DASHBOARD_ENABLE = "oath_privacy_dashboard_enable";
    public static final String OATH_PRIVACY_CONSENT_BACKGROUND_REFRESH_ENABLE = "oath_privacy_consent_background_refresh_enable";
    public static final String OATH_PRIVACY_DO_NOT_SELL_LINK_ENABLE = "oath_privacy_do_not_sell_link_enable";
    public static final String OATH_PRIVACY_SHOW_UPDATED_LABEL_FOR_TOS_AND_PRIVACY = "oath_privacy_show_updated_label";

    /**
     * Copy-on-write, so collectIdentifiers can iterate while a client is being added from the
     * executor; a client added twice is kept once.
     */
    private final Set<PrivacyClient> clients = new CopyOnWriteArraySet<>();
    private static PrivacyManager instance;

    private PrivacyManager() {
    }

    /**
     * Merges each client's map in registration order, so when two clients give the same key the
     * later one wins. Each client must return a non-null map, because putAll rejects null.
     */
    static Map<String, String> collectIdentifiers() {
        Set<PrivacyClient> clients = getInstance().clients;
        Map<String, String> identifiers = new HashMap<>();
        for (PrivacyClient client: clients) {
            Map<String, String> map = client.getIdentifiers();
            identifiers.putAll(map);
        }
        return identifiers;
    }

    /**
     * Synchronized, so concurrent first callers share one instance.
     */
    @VisibleForTesting
    private synchronized static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    public static void prepareDashboard(@NonNull PrivacySession.Request request) {
        PrivacyManager.getInstance().prepareDashboardAsync(request);
    }

    public static void prepareDoNotSellLink(@NonNull PrivacySession.Request request) {
        getInstance().prepareDoNotSellLinkAsync(request);
    }

    /**
     * Allows a client to register if they can supply a list of identifiers
     * to include in a device session request.
     *
     * @param privacyClient client to add
     */
    public static void registerClient(@NonNull PrivacyClient privacyClient) {
        // Checked explicitly because @NonNull is not enforced at runtime.
        if (privacyClient == null) {
            throw new NullPointerException("Privacy clients cannot be null");
        }

        getInstance().addClient(privacyClient);
    }

    @WorkerThread
    void addClient(@NonNull final PrivacyClient client) {
        // The add is handed to BackgroundExecutor, so the client may not yet be in the set when
        // registerClient returns.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getInstance().clients.add(client);
            }
        });
    }

    @VisibleForTesting
    Map<String, String> buildRequestParams(@NonNull PrivacySession.Request request) {
        Map<String, String> params = new HashMap<>();

        // Essential device session params
        params.put("device_verifier", request.nonce);
        // Order matters, because each putAll overwrites earlier keys: a client key named
        // "device_verifier" would replace the nonce, and device and common params override client
        // identifiers. appsrc is put last, so it always holds the request's application source.
        params.putAll(collectIdentifiers());
        params.putAll(DeviceInfo.getDeviceIdParams(request.context));
        params.putAll(DeviceInfo.getCommonParams(request.context));

        // Privacy settings params
        params.put("appsrc", request.applicationSource);

        return params;
    }

    /**
     * Any network or parse error throws before the success event, so FETCH_LEGAL_LINKS_SUCCESS is
     * logged only for a fetch that completed.
     */
    static LegalLinksResponse fetchLegalLinks(final Context context, final IPrivacyAccount account) throws JSONException, IOException, NetworkManager.NetworkException {
        PrivacyLog.newEventBuilder()
            .logEvent(context, PrivacyLog.FETCH_LEGAL_LINKS);

        // The device locale tag is sent as the locale query parameter.
        Uri uri = Uri.parse("https://api.login.yahoo.com/api/v1/legal/links")
                .buildUpon()
                .appendQueryParameter("locale", DeviceInfo.getLocaleTag())
                .build();

        // With no account, no headers are passed, and buildHeaders sends only Content-Type.
        JSONObject legalLinksJson = NetworkManager.getInstance().get(uri.toString(), account == null ? null : account.getAuthorizationHeaders());
        final LegalLinksResponse legalLinksResponse = LegalLinksResponse.Companion.fromJsonObject(legalLinksJson);

        PrivacyLog.newEventBuilder()
                .logEvent(context, PrivacyLog.FETCH_LEGAL_LINKS_SUCCESS);

        return legalLinksResponse;
    }

    void prepareDashboardAsync(@NonNull final PrivacySession.Request request) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PrivacyLog.newEventBuilder()
                            .logEvent(request.context, PrivacyLog.PREPARE_DASHBOARD);

                    Map<String, String> params = buildRequestParams(request);
                    // The device session is posted before consent is checked, so a failed post
                    // skips the consent refresh and goes straight to failure.
                    JSONObject deviceSessionResponseJson = postDeviceSession(params);

                    // (Re)check consent right before actually constructing the device session response
                    // as we need latest information for the guid in order to properly render consent or
                    // do not sell link or not.
                    if (PrivacyStorage.hasConsentRecord(request.context, request.privacyAccount)
                            && !PrivacyStorage.shouldRecheckGucCookie(request.context, request.privacyAccount)) {
                    } else {
                        // Runs only when no consent record is stored for the account or the stored
                        // GUC cookie should be rechecked; a stored record that needs no recheck is
                        // used as it is.
                        PrivacyTrapsManager.getInstance(request.context).refreshConsentWithRetry(request.privacyAccount);
                    }
                    // Legal links are fetched only in night mode; otherwise the response is built
                    // with null links.
                    LegalLinksResponse legalLinksResponse = PrivacyUtils.isNightMode(request.context)
                            ? fetchLegalLinks(request.context, request.privacyAccount)
                            : null;

                    PrivacySession.Response response = PrivacySession.Response.createDashboardResponse(
                            deviceSessionResponseJson,
                            legalLinksResponse,
                            request
                    );

                    PrivacyLog.newEventBuilder()
                            .setDashboardUri(response.uri)
                            .logEvent(request.context, PrivacyLog.DASHBOARD_SUCCESS);

                    request.callback.success(response);
                } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                    PrivacyLog.newEventBuilder().setErrorMessage(e.getMessage())
                            .logEvent(request.context, PrivacyLog.DASHBOARD_FAILURE);

                    // Only these three checked exception types reach failure, and each is logged
                    // with its message first.
                    request.callback.failure(e);
                }
            }
        });
    }

    /**
     * True only when the account's record has jurisdiction CCPA or US and the device is not in
     * night mode; a null account looks up the record for a null guid.
     */
    static boolean isCcpaConsentRequired(@NonNull Context context, IPrivacyAccount account) {
        ConsentRecord record = PrivacyTrapsManager.getInstance(context).getConsentRecordByGuid(
                account == null ? null : account.getGUID());

        return record.isCcpaOrUs() && !PrivacyUtils.isNightMode(context);
    }

    /**
     * Follows the same flow as prepareDashboardAsync, but builds a manage-sell response and logs
     * the do-not-sell events.
     */
    void prepareDoNotSellLinkAsync(@NonNull final PrivacySession.Request request) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PrivacyLog.newEventBuilder()
                            .logEvent(request.context, PrivacyLog.PREPARE_DO_NOT_SELL_LINK);

                    Map<String, String> params = buildRequestParams(request);
                    JSONObject deviceSessionResponseJson = postDeviceSession(params);

                    // (Re)check consent right before actually constructing the device session response
                    // as we need latest information for the guid in order to properly render consent or
                    // do not sell link or not.
                    if (PrivacyStorage.hasConsentRecord(request.context, request.privacyAccount)
                            && !PrivacyStorage.shouldRecheckGucCookie(request.context, request.privacyAccount)) {
                    } else {
                        PrivacyTrapsManager.getInstance(request.context).refreshConsentWithRetry(request.privacyAccount);
                    }
                    LegalLinksResponse legalLinksResponse = PrivacyUtils.isNightMode(request.context)
                            ? fetchLegalLinks(request.context, request.privacyAccount)
                            : null;

                    PrivacySession.Response response = PrivacySession.Response.createManageSellResponse(
                            deviceSessionResponseJson,
                            legalLinksResponse,
                            request);

                    PrivacyLog.newEventBuilder()
                            .setDoNotSellUri(response.uri)
                            .logEvent(request.context, PrivacyLog.PREPARE_DO_NOT_SELL_LINK_SUCCESS);

                    request.callback.success(response);
                } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                    PrivacyLog.newEventBuilder().setErrorMessage(e.getMessage())
                            .logEvent(request.context, PrivacyLog.PREPARE_DO_NOT_SELL_LINK_FAILURE);

                    request.callback.failure(e);
                }
            }
        });
    }

    /**
     * Sends params as a flat JSON object with no caller headers, so Content-Type is the only
     * header added.
     */
    private JSONObject postDeviceSession(Map<String, String> params) throws IOException, NetworkManager.NetworkException, JSONException {
        String baseUrl = "https://api.login.yahoo.com/oauth2/device_session";

        return NetworkManager.postJson(baseUrl, null, new JSONObject(params));
    }
}
