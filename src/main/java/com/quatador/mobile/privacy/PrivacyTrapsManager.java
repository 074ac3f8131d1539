/*
 * Fetches privacy traps and consent records from a remote traps service and caches the results per
 * account through PrivacyStorage. Trap fetches go through fetchTrapFromServer, which queues
 * requestTrapJson on a single-thread executor and blocks its caller until a TrapResultHandler has
 * processed the parsed Response. fetchTrapInBackground, and the public calls built on it, move
 * that blocking call onto BackgroundExecutor. Consent refreshes post to the consentRecord
 * endpoint, store the timestamps and then the record, and notify two listener collections. The guc
 * cookie and its recheck time, saved by applyTrapResponse, decide whether a cached trap counts as
 * valid. refreshConsentWithRetry fetches a new trap and retries once when the server answers 400
 * or 403.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main component for {@link IPrivacyTrapsManager}
 */
public class PrivacyTrapsManager implements IPrivacyTrapsManager {

    /**
     * Process-wide instance, set by create under the class lock; getInstance reads it without the
     * lock first and calls create only while it is still null.
     */
    private static PrivacyTrapsManager instance;

    /**
     * Application context taken in the constructor and passed to every storage, logging, resource
     * and device-info call here; GdprCheckRunnable also reads it directly.
     */
    final Context appContext;

    /**
     * Selects the staging traps host in buildTrapUrl, but only when the host override resource is
     * empty; changed only by setUseStagingServerForTraps.
     */
    private boolean useStagingServer = false;

    /**
     * Single-thread executor, so trap requests from fetchTrapFromServer run one at a time in
     * submission order; it is package-visible and not final so tests can swap it.
     */
    @VisibleForTesting
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Listeners keyed by the listener object; the Handler reference, when present and still alive,
     * decides which thread notifyConsentListeners delivers on. Registering the same listener again
     * replaces its handler.
     */
    private Map<IConsentListener, WeakReference<Handler>> consentListeners;
    /**
     * Per-account listeners, checked in notifyAccountConsentListeners for which listener interface
     * they implement. The list allows duplicates, so a listener added twice is called twice, and
     * one unregister removes only one copy.
     */
    private List<AccountConsentListener> accountConsentListeners;
    private static  String TAG="Privacy-ACookie";
    //
    // Package-level APIs
    //
    static PrivacyTrapsManager getInstance(@NonNull Context context) {
        // Unlocked fast path: once create has set instance, later calls skip the synchronized
        // method, and the context passed by the first caller supplies the application context.
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    /**
     * Within this class it is called only from create; both listener collections start empty here.
     */
    PrivacyTrapsManager(Context context) {
        appContext = context.getApplicationContext();
        consentListeners = new HashMap<>();
        accountConsentListeners = new ArrayList<>();
    }

    //
    // Object APIs
    //

    /**
     * Return the singleton manager instance.
     *
     * @return Return the singleton manager instance.
     */
    public static IPrivacyTrapsManager with(@NonNull Context context) {
        return PrivacyTrapsManager.getInstance(context);
    }

    /**
     * Posts to the consentRecord endpoint and returns true only when PrivacyStorage reports that
     * the record was saved. JSON and IO errors are logged and become false, while NetworkException
     * is passed up to refreshConsentWithRetry, which uses its response code to decide on a retry.
     */
    @VisibleForTesting
    @WorkerThread
    boolean refreshConsent(@Nullable IPrivacyAccount account) throws NetworkManager.NetworkException {
        try {
            // extraParams is null here, so requestTrapJson sends only the common device params in
            // the body.
            JSONObject json = requestTrapJson(buildTrapUrl("/v1/consentRecord"), account, null);
            // Throws JSONException if data, data.consentRecord, meta or meta.cacheControl is
            // missing, so a partial response stores nothing.
            ConsentResponse response = ConsentResponse.parse(json);

            // save timestamps first and then save consent record
            PrivacyStorage.saveConsentTimestamps(appContext, account, response.meta);
            boolean saved = PrivacyStorage.saveConsentRecord(appContext, account, response.data);

            PrivacyLog.newEventBuilder().logEvent(appContext, PrivacyLog.FETCH_CONSENT_RECORD_SUCCESS);

            // Listeners hear of the change only after a successful save. Current-account listeners
            // here are told only when the saved record belongs to the current user, while account
            // listeners are always offered the change and filter it themselves.
            if (saved) {
                // notify the registered listener for consent record updates
                if (PrivacyStorage.getCurrentUser(appContext).equals(PrivacyStorage.getAccountKey(account))) {
                    notifyConsentListeners();
                }
                notifyAccountConsentListeners(account);
            }
            return saved;
        } catch (JSONException | IOException e) {
            // The error is logged and not rethrown, so callers see only the false return.
            PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
            builder.setErrorMessage(e.getMessage());
            builder.logEvent(appContext, PrivacyLog.FETCH_CONSENT_RECORD_FAILURE);
        }
        return false;
    }

    @Override
    public void clearPrivacyDataForGuid(@NonNull String guid) {
        // Clears every cached item for the guid: the guc cookie and its recheck time, the trap uri
        // and its expiry, the consent record and its timestamps, and then the A1/A3 cookies held
        // by ACookieProvider. The current-user setting and the registered listeners are left
        // unchanged.
        PrivacyStorage.clearGucCookie(appContext, guid);
        PrivacyStorage.clearGucRecheckTimestamp(appContext, guid);
        PrivacyStorage.clearTrapUri(appContext, guid);
        PrivacyStorage.clearTrapUriRecheckTimestamp(appContext, guid);
        PrivacyStorage.clearConsentRecord(appContext, guid);
        PrivacyStorage.clearConsentTimestamps(appContext, guid);
        PrivacyLogger.d(TAG,"Clear ACookie for account: " + guid + " in ACookieProvider");
        ACookieProvider.getInstance(appContext).clearACookieDataForAccount(guid);

    }

    @Override
    public void clearTrap(@NonNull Uri trapUri) throws IllegalArgumentException {
        // Only the trap entry is removed; the guc cookie and its recheck time stay, so
        // hasValidCachedTrap can still report a valid trap afterwards.
        PrivacyStorage.removeTrapUriEntry(appContext, trapUri);
    }

    /**
     * Delivers the account's stored record on the calling thread, reading it again from storage
     * for each listener. Any-account listeners get every change, current-account listeners only
     * when the account's key equals the current user, and listeners implementing neither interface
     * are skipped. One that implements both is treated as an any-account listener.
     */
    void notifyAccountConsentListeners(IPrivacyAccount account) {
        String currentGuid = PrivacyStorage.getCurrentUser(appContext);
        for (AccountConsentListener accountConsentListener : accountConsentListeners) {
            if (accountConsentListener instanceof IAnyAccountConsentListener) {
                IAnyAccountConsentListener listener = (IAnyAccountConsentListener) accountConsentListener;
                // getConsentRecordByGuid logs a missing-record event and returns an empty record
                // when no valid data is stored.
                listener.onConsentChanged(getConsentRecordByGuid(PrivacyStorage.getAccountKey(account)));
            } else if (accountConsentListener instanceof ICurrentAccountConsentListener) {
                ICurrentAccountConsentListener listener = (ICurrentAccountConsentListener) accountConsentListener;
                if(currentGuid.equals(PrivacyStorage.getAccountKey(account))){
                    listener.onConsentChanged(getConsentRecordByGuid(PrivacyStorage.getAccountKey(account)));
                }
            }
        }
    }

    @Override
    public void fetchConsentRecord(@Nullable final IPrivacyAccount account, final boolean forceFetch) {
        // The work runs on BackgroundExecutor, so this returns at once and any refreshed record is
        // seen only through the consent listeners.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Without forceFetch the server is asked only when storage says the guc cookie is
                // due for a recheck.
                if (forceFetch || PrivacyStorage.shouldRecheckGucCookie(appContext, account)) {
                    // fetch consent record for the account
                    refreshConsentWithRetry(account);
                }
            }
        });
    }

    @Override
    public void fetchTrap(@Nullable IPrivacyAccount account, @Nullable Map<String, String> extraParams,
                          @NonNull TrapsCallback callback) throws IllegalArgumentException {
        // A non-empty guc cookie with a future recheck time counts as a cached trap, and
        // success(null) reports that there is nothing to show without any network call. Otherwise
        // the callback runs later on the trap executor thread, after the handler has stored the
        // response.
        if (hasValidCachedTrap(account)) {
            callback.success(null); // return null to indicate no trap upon success
        } else {
            fetchTrapInBackground(account, extraParams, TrapResultHandler.createWithCallback(this, account, callback));
        }
    }

    @Override
    @Nullable
    public Uri getCachedTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException {
        // Keys are compared ignoring case, so a guid that differs from the current user only in
        // case does not count as an account change.
        boolean accountChanged=false;
        if(!PrivacyStorage.getAccountKey(account).equalsIgnoreCase(PrivacyStorage.getCurrentUser(appContext))){
            accountChanged=true;
        }
        PrivacyLogger.d(TAG,"Set current account to "+PrivacyStorage.getAccountKey(account) + " since getCachedTrap called");
        // Every call makes this account current in storage and in ACookieProvider, even when the
        // account is already current.
        setCurrentAccount(account);

        // Queued on BackgroundExecutor and not awaited, so the uri read below is whatever storage
        // held before any refresh finishes.
        refreshTrapIfNeeded(account,accountChanged );

        String uriString = PrivacyStorage.getTrapUri(appContext, account);
        // An empty stored uri means that no trap is cached for this account.
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }

        long recheckTimestamp = PrivacyStorage.getTrapUriRecheckTimestamp(appContext, account);
        // The expiry is the openUriExpiryTime from the trap response, in milliseconds, and a value
        // equal to now already counts as expired. For example, an expiry of 1000 checked at time
        // 1000 returns null and logs CACHED_TRAP_EXPIRED.
        if (recheckTimestamp <= System.currentTimeMillis()) {
            // the cached trap has expired
            PrivacyLog.newEventBuilder().logEvent(appContext, PrivacyLog.CACHED_TRAP_EXPIRED);
            return null;
        }

        Uri uri = Uri.parse(uriString);
        PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
        builder.setTrapUri(uri);
        builder.logEvent(appContext, PrivacyLog.CACHED_TRAP_EXISTS);

        return uri;
    }

    @Override
    @NonNull
    public Map<String, String> getConsentRecord() {
        ConsentRecord consentRecord = getConsentRecordByGuid(PrivacyStorage.getCurrentUser(appContext));
        return consentRecord.toMap();
    }

    @Override
    @NonNull
    public ConsentRecord getConsentRecordByGuid(@Nullable String guid) {
        // Wraps the guid in an account with null authorization headers so the account-based
        // storage lookup can be used.
        IPrivacyAccount account = accountForGuid(guid);
        Map<String, String> data = PrivacyStorage.getValidConsentRecord(appContext, account);
        // Null and empty data are handled the same way: a missing-record event is logged and the
        // returned record keeps the requested guid with an empty map.
        if (data == null || data.isEmpty()) {
            PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
            builder.setGuid(PrivacyStorage.getAccountKey(account));
            builder.logEvent(appContext, PrivacyLog.CACHED_CONSENT_RECORD_NOT_EXISTS);
            return new ConsentRecord(guid, Collections.<String, String>emptyMap());
        }
        return new ConsentRecord(guid, data);
    }

    @Override
    public ConsentRecord getCurrentConsentRecord() {
        // Pairs the current user's guid with the map from getConsentRecord, which reads the
        // current user again to look up the data.
        String theGuid = PrivacyStorage.getCurrentUser(appContext);
        return new ConsentRecord(theGuid, getConsentRecord());
    }

    /**
     * Returns the stored jurisdiction flag at once. Without a stored record a GdprCheckRunnable is
     * queued; it uses the cached guc if it is still valid or fetches a trap otherwise, refreshes
     * consent, and then answers the callback from a background thread.
     */
    @Override
    public boolean isGDPR(@Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback) {
        // need to kick off a check if GDPR record has not been created yet
        if (!PrivacyStorage.hasConsentRecord(appContext, account)) {
            // The value returned below is whatever is stored at call time. A fresh result arrives
            // through the callback once the check is done; with a record, it gets the stored one.
            BackgroundExecutor.execute(new GdprCheckRunnable(this, account, callback));
        } else if (callback != null) {
            // With a stored record the optional callback is answered on the caller's thread,
            // before this method returns.
            callback.success(PrivacyStorage.isGdprJurisdiction(appContext, account));
        }

        return PrivacyStorage.isGdprJurisdiction(appContext, account);
    }

    /**
     * Hashes the advertising id, compares the hash with the stored one and stores the new hash
     * whenever they differ. Cases: equal hashes give false; a new id with a stored hash gives
     * true; a new id with nothing stored gives false and stores the hash; no readable id gives
     * true only when a hash was stored earlier.
     */
    @Override
    @WorkerThread
    public boolean isGpAdsIdChanged() {
        String cachedHash = PrivacyStorage.getGpaid(appContext);
        String gpAdsId = null;
        try {
            // Any exception while reading the id leaves gpAdsId null, and the result then depends
            // only on whether a hash was stored before.
            gpAdsId = DeviceInfo.getAdvertisingId(appContext);
        } catch (Exception e) {
            // failed to retrieve gpAdsId, just ignore.
        }

        if (!TextUtils.isEmpty(gpAdsId)) {
            String newHash = PrivacyUtils.computeHash(gpAdsId);
            if (newHash.equals(cachedHash)) {
                //cached hash is same with new hash
                return false;
            } else {
                // store the new hash
                PrivacyStorage.setGpaid(appContext, newHash);
            }
        }

        // For first run scenario (both cachedHash and newHash are not available),
        // it will return false
        return !TextUtils.isEmpty(cachedHash);
    }


    /**
     * Reads the stored flag for the current user without starting a check or any network call.
     */
    @Override
    public boolean isGDPR() {
        IPrivacyAccount account = accountForGuid(PrivacyStorage.getCurrentUser(appContext));
        return PrivacyStorage.isGdprJurisdiction(appContext, account);
    }

    /**
     * unsetParams carry the guc and its recheck time in seconds, and both must be non-empty before
     * either is stored. Long.parseLong throws NumberFormatException on a non-numeric recheckTime,
     * after the guc has already been saved.
     */
    @Override
    public void onDismissTrap(@Nullable IPrivacyAccount account, @NonNull Map<String, String> unsetParams) {
        // save guc cookie and recheckTime if any and then remove trap
        String guc = unsetParams.get("guc");
        String recheckTimeStr = unsetParams.get("recheckTime");
        if (!TextUtils.isEmpty(guc) && !TextUtils.isEmpty(recheckTimeStr)) {
            PrivacyStorage.setGucCookie(appContext, account, guc);
            long newRecheckTimeMillis = Long.parseLong(recheckTimeStr) * 1000L; // convert from seconds to milliseconds

            // set recheck timestamp to current time if recheckTime is earlier than current time
            long recheckTimestamp = (newRecheckTimeMillis < System.currentTimeMillis()) ? System.currentTimeMillis() : newRecheckTimeMillis;
            // Example: recheckTime "100" becomes 100000 ms, which lies in the past, so the current
            // time is stored and the guc is due for a recheck immediately.
            PrivacyStorage.setGucRecheckTimestamp(appContext, account, recheckTimestamp);

            PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
            builder.setGuid(PrivacyStorage.getAccountKey(account));
            builder.setGucCookie(unsetParams.get("guc"));
            builder.logEvent(appContext, PrivacyLog.DISMISS_TRAP_SAVE_GUC);
        }

        // getCachedTrap also makes this account current and schedules a refresh check before the
        // trap entry is removed.
        Uri trapUri = getCachedTrap(account);
        PrivacyStorage.removeTrapUriEntry(appContext, trapUri);
    }

    @Override
    @WorkerThread
    public void onGpAdsIdChanged(@Nullable IPrivacyAccount account) {
        PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
        builder.setGuid(PrivacyStorage.getAccountKey(account));
        builder.logEvent(appContext, PrivacyLog.GP_ADS_ID_CHANGED);

        // Blocks this worker thread until the trap fetch finishes. Consent is refreshed only after
        // a successful fetch, once fetchTrapFromServer has returned.
        final boolean[] trapFetchOk = { false };
        // Besides setting the flag, the callback handler stores the guc, the A1/A3 cookies and the
        // trap uri before success runs.
        fetchTrapFromServer(account, null, TrapResultHandler.createWithCallback(this, account, new TrapsCallback() {
            @Override
            public void success(@Nullable Uri trapUri) {
                trapFetchOk[0] = true;
            }

            @Override
            public void failure(Exception e) {
                //we don't handle this, just ignore
            }
        }));
        // The executor thread has finished writing the flag before this read, because
        // fetchTrapFromServer returns only after the handler has run.
        if (trapFetchOk[0]) {
            // fetch consent record
            refreshConsentWithRetry(account);
        }
    }

    @Override
    public void registerConsentListener(@NonNull IConsentListener consentListener,
                                        WeakReference<Handler> handlerReference) {
        // A null handler reference is allowed; such a listener is called directly on whichever
        // thread notifies.
        consentListeners.put(consentListener, handlerReference);
    }

    @Override
    public void setCurrentAccount(@Nullable IPrivacyAccount account) {
        // A null account sends a null key to ACookieProvider, while PrivacyStorage receives the
        // null account itself.
        String accountKey=null;
        if(account != null){
            accountKey=account.getGUID();
        }
        PrivacyStorage.setCurrentUser(appContext, account);
        PrivacyLogger.d(TAG,"Propagate current account: " + accountKey + " to ACookieProvider");
        ACookieProvider.getInstance(appContext).setCurrentAccount(accountKey);
    }

    @Override
    public void setUseStagingServerForTraps(boolean enable) {
        // Takes effect on the next buildTrapUrl call and has no effect while the host override
        // resource is non-empty.
        this.useStagingServer = enable;
    }

    @Override
    public boolean shouldShowDoNotSellLink(@Nullable IPrivacyAccount account) {
        // True only when the stored record has a jurisdictionType equal to CCPA ignoring case, so
        // "ccpa" also matches; a record without that key gives false.
        Map<String, String> map = getConsentRecordByGuid(PrivacyStorage.getAccountKey(account)).toMap();
        if (map != null && map.containsKey("jurisdictionType")) {
            return map.get("jurisdictionType").equalsIgnoreCase("CCPA");
        }
        return false;
    }

    @Override
    public void unregisterConsentListener(@NonNull IConsentListener consentListener) {
        // Unregistering a listener that was never registered changes nothing.
        if (consentListeners.containsKey(consentListener)) {
            consentListeners.remove(consentListener);
        }
    }

    /**
     * Synchronized on the class so two first callers cannot each build an instance; the null check
     * is repeated inside the lock for a caller that passed getInstance's check while another was
     * still building it.
     */
    static synchronized PrivacyTrapsManager create(@NonNull Context context) {
        if (instance == null) {
            // debug flag is required by PrivacyLogger
            PrivacyLogger.initDebugFlag(context);

            instance = new PrivacyTrapsManager(context);

            // Copies the pinning switch from a boolean resource into NetworkManager's static
            // field, and only while the instance is first being built.
            NetworkManager.sslPinningEnabled = context.getResources().getBoolean(R.bool.enable_ssl_pinning_privacy);
        }
        return instance;
    }

    @Override
    public void registerConsentListener(@NonNull AccountConsentListener consentListener) {
        accountConsentListeners.add(consentListener);
    }

    @Override
    public void unregisterConsentListener(@NonNull AccountConsentListener consentListener) {
        if (accountConsentListeners.contains(consentListener)) {
            accountConsentListeners.remove(consentListener);
        }
    }

    /**
     * Valid means a non-empty guc cookie whose recheck time is still in the future; the trap uri
     * is not checked. Example: a recheck time of 5000 is valid at time 4000 and invalid at 5000.
     */
    boolean hasValidCachedTrap(@Nullable IPrivacyAccount account) {
        boolean firstCheck = !TextUtils.isEmpty(PrivacyStorage.getGucCookie(appContext, account));
        long recheckTimestamp = PrivacyStorage.getGucRecheckTimestamp(appContext, account);
        boolean secondCheck = (recheckTimestamp > System.currentTimeMillis());

        return firstCheck && secondCheck;
    }

    @Override
    public void onDismissTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException {
        // remove trap uri from table so that getCachedTrap will not return the last old Trap
        Uri trapUri= getCachedTrap(account);
        PrivacyStorage.removeTrapUriEntry(appContext, trapUri);

        PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
        builder.setGuid(PrivacyStorage.getAccountKey(account));
        builder.logEvent(appContext, PrivacyLog.DISMISS_TRAP);

        // After removing the trap and logging, a new trap is fetched in the background with the
        // default handler, which stores the guc and cookies but never caches a trap uri.
        fetchTrapInBackground(account, null, TrapResultHandler.createDefault(this, account));
    }

    @VisibleForTesting
    void storeTrapResponse(IPrivacyAccount account, Response response) {
        // save trap uri to cache
        PrivacyStorage.setTrapUri(appContext, account, String.valueOf(response.openUri));
        // The expiry stored here, in milliseconds, is the value getCachedTrap compares against the
        // clock.
        PrivacyStorage.setTrapUriRecheckTimestamp(appContext, account, response.openUriExpiryTime);
    }

    @VisibleForTesting
    IPrivacyAccount accountForGuid(@Nullable final String guid) {
        // Each call builds a new account object, so two calls with the same guid give different
        // objects.
        return new IPrivacyAccount() {
            @Override
            public String getGUID() {
                return guid;
            }

            @Override
            public Map<String, String> getAuthorizationHeaders() {
                return null;
            }
        };
    }

    void notifyConsentListeners() {
        // A listener with no handler, or whose handler has been collected, is called directly on
        // the current thread; otherwise the call is posted to that handler and runs later on its
        // thread.
        for (final Map.Entry<IConsentListener, WeakReference<Handler>> entry : consentListeners.entrySet()) {
            if (entry.getValue() == null || entry.getValue().get() == null) {
                entry.getKey().onConsentChanged();
            } else {
                entry.getValue().get().post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onConsentChanged();
                    }
                });
            }
        }
    }

    @VisibleForTesting
    void fetchTrapFromServer(@Nullable final IPrivacyAccount account,
                             @Nullable final Map<String, String> extraParams,
                             @NonNull final TrapResultHandler handler) {
        // A new ConditionVariable starts closed, so block below waits until the task's finally
        // block opens it.
        final ConditionVariable condition = new ConditionVariable();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request and JSON errors go to onFailure; any other exception, including one
                    // thrown by the handler, skips onFailure but still opens the condition through
                    // finally.
                    JSONObject json = requestTrapJson(buildTrapUrl("/v1/consentCheck"), account, extraParams);
                    Response trapResponse = Response.fromJson(json);
                    handler.onSuccess(appContext, trapResponse);
                } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                    handler.onFailure(appContext, e);
                } finally {
                    condition.open();
                }
            }
        });
        // Blocks the calling thread until the single-thread executor has run the request and the
        // handler. When this returns, the handler's stores and callbacks have finished or thrown.
        condition.block();
    }

    @VisibleForTesting
    String buildTrapUrl(String path) {
        // A non-empty R.string.privacy_traps_host (host[:port]) replaces the traps host.
        String host = appContext.getResources().getString(R.string.privacy_traps_host);
        Uri.Builder uriBuilder = new Uri.Builder().scheme("https")
                .encodedAuthority( !TextUtils.isEmpty(host) ? host : useStagingServer ? "stage.privacy-traps.example" : "privacy-traps.example" )
                .path(path);

        // The common device params go into the query string here and are also merged into the
        // request body by requestTrapJson.
        Map<String, String> params = DeviceInfo.getCommonParams(appContext);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return uriBuilder.build().toString();
    }

    @VisibleForTesting
    void applyTrapResponse(IPrivacyAccount account, Response response) {
        // Overwrites the stored guc and recheck time even when the response left them out;
        // fromJson then gives an empty guc and a recheck time of 0, which makes hasValidCachedTrap
        // false.
        PrivacyStorage.setGucCookie(appContext, account, response.gucCookie);
        PrivacyStorage.setGucRecheckTimestamp(appContext, account, response.recheckTime);

        //update A1/A3 cookie
        updateACookies(appContext, account, response);
    }

    /**
     * Both cookies must be present, and each must parse as exactly one cookie, before anything is
     * stored. The raw strings, not the parsed cookies, are handed to ACookieProvider under the
     * account's guid.
     */
    private void updateACookies(@NonNull Context context, @Nullable IPrivacyAccount account, @NonNull Response response) {
        if (TextUtils.isEmpty(response.a1Cookie) || TextUtils.isEmpty(response.a3Cookie)) {
            PrivacyLogger.d(TAG,"A1/A3 cookie is empty, skip update. Cookie in response: " + response.a1Cookie + "; " + response.a3Cookie);
            return;
        }
        String accountKey=null;
        if(account != null){
            accountKey=account.getGUID();
        }
        try {

            // The set-cookie: prefix makes HttpCookie.parse read the text as a Netscape-style
            // Set-Cookie header with the prefix stripped; malformed text throws
            // IllegalArgumentException, which is caught below.
            List<HttpCookie> cookiesA1 = HttpCookie.parse("set-cookie: " + response.a1Cookie);
            List<HttpCookie> cookiesA3 = HttpCookie.parse("set-cookie: " + response.a3Cookie);
            // A count other than one for either cookie skips the update without any log line.
            if (cookiesA1.size() == 1 && cookiesA3.size() == 1) {

               PrivacyLogger.d(TAG,"Updating ACookie for account: " + accountKey + " in ACookieProvider. Cookie: "
                        + response.a1Cookie+"; " + response.a3Cookie);
                ACookieProvider.getInstance(context).setACookieForAccount(accountKey,response.a1Cookie, response.a3Cookie);
            }


        } catch (IllegalArgumentException e) {
            PrivacyLogger.d(TAG,"Invalid A1 or A3 cookie received: " + e.getMessage());
            PrivacyLogger.d(TAG,"A1: " + response.a1Cookie);
            PrivacyLogger.d(TAG,"A3: " + response.a3Cookie);
        }


    }

    @VisibleForTesting
    JSONObject requestTrapJson(@NonNull String endpointUrl,
                               @Nullable IPrivacyAccount account,
                               @Nullable Map<String, String> extraParams)
            throws JSONException, IOException, NetworkManager.NetworkException {

        // Identifiers from PrivacyManager are added after the device ones, so on a shared key
        // PrivacyManager's value wins.
        Map<String, String> deviceIdentifiers = new HashMap<>();
        deviceIdentifiers.putAll(DeviceInfo.getDeviceIdParams(appContext));
        deviceIdentifiers.putAll(PrivacyManager.collectIdentifiers());

        // A map supplied by the caller is changed in place: common params are added and replace
        // any caller entry with the same key.
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        Map<String, String> commonParams = DeviceInfo.getCommonParams(appContext);
        extraParams.putAll(commonParams);

        String namespace = DeviceInfo.getNamespace(appContext);
        // The account's cached guc is sent back in the body when non-empty, as
        // RequestPayload.build shows.
        String cachedGuc = PrivacyStorage.getGucCookie(appContext, account);

        PrivacyLogger.d(TAG,"Getting ACookie for promotion from ACookieProvider .... ");

        // The promotion cookie may be null; the log line then prints "null" and the payload leaves
        // out both the A1 and A3 values.
        ACookieData aCookieForPromotion =ACookieProvider.getInstance(appContext).getACookieForPromotion();

        String textOfHttpA1Cookie=  aCookieForPromotion == null?"null":aCookieForPromotion.getA1CookieHttpCookie().toString();
        String textOfHttpA3Cookie = aCookieForPromotion == null?"null":aCookieForPromotion.getA3CookieHttpCookie().toString();


        PrivacyLogger.d(TAG,"ACookie returned from ACookieProvider: " + textOfHttpA1Cookie + "; " + textOfHttpA3Cookie);

        RequestPayload payload = RequestPayload.build( deviceIdentifiers, extraParams, namespace, aCookieForPromotion, cachedGuc);

        Map<String, String> headers = new HashMap<>();
        // Every request gets a fresh y-rid header from the session nonce generator.
        String requestId = PrivacySession.SessionNonceGenerator.generate();
        headers.put("y-rid",requestId);

        // Account headers are added after y-rid, so an account header with the same name replaces
        // it.
        if( account != null && account.getAuthorizationHeaders()!=null){
            headers.putAll(account.getAuthorizationHeaders());
        }

        // A NetworkManager.NetworkException from here is passed up unchanged;
        // refreshConsentWithRetry reads its response code.
        return NetworkManager.postJson(endpointUrl, headers, payload.json);
    }

    @VisibleForTesting
    @WorkerThread
    void fetchTrapInBackground(@Nullable final IPrivacyAccount account,
                               @Nullable final Map<String, String> extraParams,
                               @NonNull final TrapResultHandler handler) {
        // Moves the blocking fetchTrapFromServer onto BackgroundExecutor so the caller does not
        // wait; the handler itself then runs on the trap executor thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetchTrapFromServer(account, extraParams, handler);
            }
        });
    }

    @VisibleForTesting
    void refreshTrapIfNeeded(@Nullable final IPrivacyAccount account, final boolean accountChanged) {
        // refresh consent when its recheck time is due; notify listeners of an account change
        // unless a successful refresh already did
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Cases: recheck due and refresh saved, return; recheck due, refresh failed and
                // the same account, return; recheck due, refresh failed and a changed account,
                // notify; not due and the same account, return; not due and a changed account,
                // notify.
                if (PrivacyStorage.shouldRecheckGucCookie(appContext, account)) {
                    if (refreshConsentWithRetry(account) || !accountChanged) {
                        return;
                    }
                } else if(!accountChanged){
                    return;
                }
                // notify the registered listener for consent record updates
                notifyConsentListeners();
                // Unlike refreshConsent, this notifies current-account listeners without comparing
                // against the current user; when it is called from getCachedTrap, this account was
                // made current just before.
                notifyAccountConsentListeners(account);
            }
        });
    }

    @WorkerThread
    boolean refreshConsentWithRetry(@Nullable IPrivacyAccount account) {
        try {
            return refreshConsent(account);
        } catch (NetworkManager.NetworkException e) {
            // on 400 or 403, fetch a trap and retry once
            if (e.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN || e.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                final boolean[] trapFetchOk = { false };
                fetchTrapFromServer(account, null, TrapResultHandler.createWithCallback(this, account, new TrapsCallback() {
                    @Override
                    public void success(@Nullable Uri trapUri) {
                        trapFetchOk[0] = true;

                    }

                    @Override
                    public void failure(Exception ex) {
                        // not really handled
                    }
                }));
                // The second attempt runs only when the trap callback reported success; the guc
                // its handler just saved goes into this request's body.
                if (trapFetchOk[0]) {
                    try {
                        return refreshConsent(account);
                    } catch (NetworkManager.NetworkException e2){
                        PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
                        builder.setErrorMessage(e.getMessage());
                        builder.logEvent(appContext, PrivacyLog.FETCH_CONSENT_RECORD_FAILURE);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Converts meta.cacheControl into millisecond times with fallbacks: a missing recheckTime
     * becomes now, so a recheck is due at once, and expiryTime is capped at
     * PrivacyStorage.computeExpiryTimestamp, which is compared here as seconds. Example: a
     * recheckTime of 50 gives 50000 ms, and an expiryTime above the default is lowered to the
     * default before the multiplication by 1000.
     */
    static class CacheControl {
        final long recheckTimeMillis; // in milliseconds
        final long expiryTimeMillis; // in milliseconds

        private CacheControl(JSONObject json) throws JSONException {
            // Truncated to whole seconds, so the missing-recheck fallback can be up to a second
            // earlier than the actual time.
            long currentTime = System.currentTimeMillis() / 1000L; // currentTime is in seconds
            json = json.getJSONObject("cacheControl");

            // use current time for recheck if not posted by endpoint
            long recheckInSecs = json.optLong("recheckTime", currentTime);
            recheckTimeMillis = recheckInSecs * 1000L;

            // use the default expiry timestamp if not posted by endpoint
            long defaultExpiry = PrivacyStorage.computeExpiryTimestamp();
            long expiryInSecs = json.optLong("expiryTime", defaultExpiry);

            // make sure expiry time is not later than the default expiry timestamp
            if (expiryInSecs > defaultExpiry) expiryInSecs = defaultExpiry;
            expiryTimeMillis = expiryInSecs * 1000L;
        }

        static CacheControl parse(JSONObject json) throws JSONException {
            return new CacheControl(json);
        }
    }

    /**
     * Keeps the consentRecord object from data as it is; the JSONObject is the one held by the
     * parsed response.
     */
    static class ConsentRecordData {
        final JSONObject consentRecord;

        private ConsentRecordData(JSONObject json) throws JSONException {
            json = json.getJSONObject("consentRecord");
            consentRecord = json;
        }

        static ConsentRecordData parse(JSONObject json) throws JSONException {
            return new ConsentRecordData(json);
        }
    }

    static class ConsentResponse {
        final ConsentRecordData data;
        final CacheControl meta;

        /**
         * data is parsed before meta, and either one missing throws, so refreshConsent stores
         * nothing for that response.
         */
        private ConsentResponse(JSONObject json) throws JSONException {
            data = ConsentRecordData.parse(json.getJSONObject("data"));
            meta = CacheControl.parse(json.getJSONObject("meta"));
        }

        static ConsentResponse parse(JSONObject json) throws JSONException {
            return new ConsentResponse(json);
        }
    }

    /**
     * Body for both trap and consent requests: the common params as top-level string fields,
     * deviceIdentifiers as an array of type and id objects, deviceLocale, namespace, and
     * optionally the guc and the A1/A3 values.
     */
    static class RequestPayload implements ITrapRequest {
        public final JSONObject json;

        RequestPayload(JSONObject json) {
            this.json = json;
        }

        static RequestPayload build(Map<String, String> deviceIdentifiers, Map<String, String> commonParams, String namespace, @Nullable ACookieData aCookieData, String guc)
                throws JSONException {

            // Keys set below replace any common param with the same name, because JSONObject.put
            // overwrites.
            JSONObject json = new JSONObject(commonParams);
            JSONArray identifiers = new JSONArray();
            for (Map.Entry<String, String> entry : deviceIdentifiers.entrySet()) {
                JSONObject identifier = new JSONObject();
                identifier.put("type", entry.getKey());
                identifier.put("id", entry.getValue());
                identifiers.put(identifier);
            }
            json.put("deviceIdentifiers", identifiers);
            json.put("deviceLocale", DeviceInfo.getLocaleTag());
            json.put("namespace", namespace);


            if (!TextUtils.isEmpty(guc)) {
                json.put("guc", guc);
            }
            if(aCookieData!=null) {
                // Only the cookie values go into the body; attributes such as domain or expiry are
                // dropped.
                json.put("a1Cookie", aCookieData.getA1CookieHttpCookie().getValue());
                json.put("a3Cookie", aCookieData.getA3CookieHttpCookie().getValue());
            }

            return new RequestPayload(json);
        }
    }

    /**
     * Parsed consentCheck result. fromJson turns both times from seconds into milliseconds, and
     * missing fields become empty strings, 0 or false; hasJurisdiction and hasGdprJurisdiction
     * record whether the key was present, which tells a missing field apart from an empty or false
     * one.
     */
    public static class Response implements ITrapResponse {
        public final Uri openUri;
        public final String gucCookie;
        public final String a1Cookie;
        public final String a3Cookie;
        public final long recheckTime; // in milliseconds
        public final long openUriExpiryTime; // in milliseconds
        public final boolean hasJurisdiction;
        public final String jurisdiction;
        public final boolean hasGdprJurisdiction;
        public final boolean gdprJurisdiction;

        Response(ResponseBuilder builder) {
            openUri = builder.openUri;
            gucCookie = builder.gucCookie;
            a1Cookie = builder.a1Cookie;
            a3Cookie = builder.a3Cookie;
            recheckTime = builder.recheckTime; // in milliseconds
            openUriExpiryTime = builder.openUriExpiryTime; // in milliseconds
            hasJurisdiction = builder.hasJurisdiction;
            jurisdiction = builder.jurisdiction;
            hasGdprJurisdiction = builder.hasGdprJurisdiction;
            gdprJurisdiction = builder.gdprJurisdiction;
        }

        static Response fromJson(JSONObject json) throws JSONException {
            String openUriStr = json.optString("openUri");
            String guc = json.optString("guc");
            String a1Cookie = json.optString("a1Cookie");
            String a3Cookie = json.optString("a3Cookie");
            // Example: a recheckTime of 90 becomes 90000; a missing key gives 0, which is already
            // in the past.
            long recheckTime = json.optLong("recheckTime") * 1000L; // convert from seconds to milliseconds
            long openUriExpiryTime = json.optLong("openUriExpiryTime") * 1000L; // convert from seconds to milliseconds
            boolean hasJurisdiction = json.has("jurisdiction");
            String jurisdiction = json.optString("jurisdiction");
            boolean hasGdprJurisdiction = json.has("isGDPRJurisdiction");
            boolean gdprJurisdiction = json.optBoolean("isGDPRJurisdiction", false);

            // A missing openUri is parsed from the empty string, so this path never leaves openUri
            // null.
            Uri openUri = Uri.parse(openUriStr);

            ResponseBuilder builder = ResponseBuilder.obtain();
            builder.setOpenUri(openUri);
            builder.setGucCookie(guc);
            builder.setA1Cookie(a1Cookie);
            builder.setA3Cookie(a3Cookie);
            builder.setRecheckTime(recheckTime);
            builder.setOpenUriExpiryTime(openUriExpiryTime);
            builder.setHasJurisdiction(hasJurisdiction);
            builder.setJurisdiction(jurisdiction);
            builder.setHasGdprJurisdiction(hasGdprJurisdiction);
            builder.setGdprJurisdiction(gdprJurisdiction);

            return new Response(builder);
        }

        /**
         * Mutable holder copied field by field into the immutable Response; obtain returns a new
         * builder each time and every setter returns that same builder.
         */
        static class ResponseBuilder {
            private Uri openUri;
            private String gucCookie;
            private String a1Cookie;
            private String a3Cookie;
            private long recheckTime; // in milliseconds
            private long openUriExpiryTime; // in milliseconds
            private boolean hasJurisdiction;
            private String jurisdiction;
            private boolean hasGdprJurisdiction;
            private boolean gdprJurisdiction;

            static ResponseBuilder obtain() {
                return new ResponseBuilder();
            }

            ResponseBuilder setA3Cookie(String a3Cookie) {
                this.a3Cookie = a3Cookie;
                return this;
            }

            ResponseBuilder setGucCookie(String gucCookie) {
                this.gucCookie = gucCookie;
                return this;
            }

            ResponseBuilder setJurisdiction(String jurisdiction) {
                this.jurisdiction = jurisdiction;
                return this;
            }

            ResponseBuilder setOpenUri(Uri openUri) {
                this.openUri = openUri;
                return this;
            }

            ResponseBuilder setRecheckTime(long recheckTime) {
                this.recheckTime = recheckTime;
                return this;
            }

            ResponseBuilder setHasJurisdiction(boolean hasJurisdiction) {
                this.hasJurisdiction = hasJurisdiction;
                return this;
            }

            ResponseBuilder setA1Cookie(String a1Cookie) {
                this.a1Cookie = a1Cookie;
                return this;
            }

            ResponseBuilder setHasGdprJurisdiction(boolean hasGdprJurisdiction) {
                this.hasGdprJurisdiction = hasGdprJurisdiction;
                return this;
            }

            ResponseBuilder setOpenUriExpiryTime(long openUriExpiryTime) {
                this.openUriExpiryTime = openUriExpiryTime;
                return this;
            }

            ResponseBuilder setGdprJurisdiction(boolean gdprJurisdiction) {
                this.gdprJurisdiction = gdprJurisdiction;
                return this;
            }
        }
    }

    /**
     * Receives the outcome of fetchTrapFromServer on the trap executor thread: onSuccess for a
     * parsed response, onFailure for a JSON, IO or network error, and one of them per such fetch.
     */
    static abstract class TrapResultHandler {
        final PrivacyTrapsManager manager;
        final IPrivacyAccount account;

        public TrapResultHandler(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
            this.manager = manager;
            this.account = account;
        }

        static TrapResultHandler createDefault(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
            return new DefaultResultHandler(manager, account);
        }

        static TrapResultHandler createWithCallback(@NonNull PrivacyTrapsManager manager,
                                                    @Nullable IPrivacyAccount account,
                                                    @NonNull TrapsCallback callback) {
            return new CallbackResultHandler(manager, account, callback);
        }

        abstract void onSuccess(Context context, Response response);

        abstract void onFailure(Context context, Exception ex);

        /**
         * Stores the guc, its recheck time and the A1/A3 cookies, then logs; it never writes the
         * trap uri, so a refetch through it does not cache a trap again.
         */
        static class DefaultResultHandler extends TrapResultHandler {
            DefaultResultHandler(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
                super(manager, account);
            }

            @Override
            public void onSuccess(Context context, Response response) {
                // save the guc cookie, its recheck time and the A1/A3 cookies
                manager.applyTrapResponse(account, response);

                PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
                builder.setGuid(PrivacyStorage.getAccountKey(account));
                builder.setTrapUri(response.openUri);
                builder.setGucCookie(response.gucCookie);
                builder.logEvent(context, PrivacyLog.FETCH_TRAP_SUCCESS);
            }

            @Override
            void onFailure(Context context, Exception ex) {
                PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
                builder.setGuid(PrivacyStorage.getAccountKey(account));
                builder.setErrorMessage(ex.getMessage());
                builder.logEvent(context, PrivacyLog.FETCH_TRAP_FAILURE);
            }
        }

        /**
         * Runs the default storage and logging first, then caches the trap uri and reports to the
         * caller's callback.
         */
        static class CallbackResultHandler extends DefaultResultHandler {
            @NonNull
            final TrapsCallback callback;

            public CallbackResultHandler(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account,
                                         @NonNull TrapsCallback callback) {
                super(manager, account);
                this.callback = callback;
            }

            @Override
            public void onSuccess(Context context, Response response) {
                super.onSuccess(context, response);
                // save open uri and check if it is expired
                manager.storeTrapResponse(account, response);
                // The uri is passed only while its expiry is at or after now, and success(null) is
                // sent otherwise, so the callback cannot tell an expired trap from no trap.
                // Example: a response without openUriExpiryTime has expiry 0 and yields null.
                Uri trapUri = (response.openUriExpiryTime >= System.currentTimeMillis()) ? response.openUri : null;
                callback.success(trapUri);
            }

            @Override
            public void onFailure(Context context, Exception ex) {
                super.onFailure(context, ex);
                // The caller's failure callback runs after the error has been logged by the
                // default handler.
                callback.failure(ex);
            }
        }
    }
}
