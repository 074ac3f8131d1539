/*
 * Manages the app's signed-in accounts on top of Android's AccountManager as a process-wide
 * singleton. It builds AccountSession views over system accounts filtered to an allowed set of
 * types, adds or updates accounts from OpenID token responses, and hands out trap intents, GDPR
 * status and the FS cookie. The constructor wires everything once: it initialises key names,
 * starts a lock migration thread, registers lifecycle observers, chooses a notification manager by
 * reflection and queues a background session refresh. Sign-in flows call generateNonce before a
 * token request and addAccount or addAccountFromTokenResponse afterwards; these consume the nonce,
 * store claims and tokens, then subscribe notifications. Account state is not cached: every lookup
 * calls getAccounts and wraps the results in new AccountSession objects.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quatador.mobile.privacy.GDPRStatusCallback;
import com.quatador.mobile.privacy.IPrivacyAccount;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;
import com.quatador.mobile.platform.phoenix.core.PhoenixUtils.AppDebugUtils;
import com.quatador.mobile.platform.phoenix.core.PhoenixUtils.PhoenixLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpCookie;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * This class holds the implementation of the AuthManager interface
 */
public class AuthManager implements IAuthManager {

    private static final String TAG = AuthManager.class.getSimpleName();
    /**
     * Fully qualified names loaded by reflection in setupNotificationManager;
     * refreshAccountSessions also compares the active manager's class name against them to decide
     * whether a profile fetch can be skipped.
     */
    public static final String NOTIFICATION_MANAGER_MSDK_CLASS = "com.quatador.mobile.platform.phoenix.core.NotificationManagerMSDK";
    public static final String NOTIFICATION_MANAGER_SHADOWFAX_CLASS = "com.quatador.mobile.platform.phoenix.core.NotificationManagerShadowfax";
    private final AppLifecycleObserver appLifecycleObserver;
    /**
     * 86,400 seconds, the window within which a recent profile fetch may be skipped.
     */
    private static final long ONE_DAY_SECONDS = TimeUnit.HOURS.toSeconds(24);

    /**
     * Always the application context, since getInstance passes getApplicationContext; the
     * constructor relies on this when it casts it to Application.
     */
    @VisibleForTesting
    Context context;
    @VisibleForTesting
    AccountManager accountManager;
    private final String accountType;
    /**
     * Latest token given to setPushToken, held only in memory; the last received value is also
     * persisted under last_received_push_token so changes are detected across launches.
     */
    private String pushToken;
    /**
     * Non-null once construction succeeds, because setupNotificationManager either assigns a
     * manager, falls back to a no-op one, or throws.
     */
    INotificationManager notificationManager;
    /**
     * SecureRandom keeps nonces from generateNonce unpredictable from earlier ones.
     */
    private static final Random RANDOM = new SecureRandom();
    private static final char[] ALPHANUMERIC_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    /**
     * Set by generateNonce and cleared by isNonceValid, so each generated nonce validates at most
     * one id token.
     */
    String nonce;
    private ActivityTracker activityTracker;
    private TrapRetriever trapRetriever;
    /**
     * Shared flag object; refreshAccounts toggles it on a pool thread and getAccountRefreshState
     * exposes it to other code.
     */
    private final AccountRefreshState accountRefreshState = new AccountRefreshState();
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null instance also sees a fully constructed object.
     */
    private static volatile IAuthManager instance = null;

    /**
     * getAccounts drops any system account whose type is not in this set, even if it matches the
     * configured account_type, so an app configured with another type sees no accounts at all.
     */
    private static final Set<String> ALLOWED_ACCOUNT_TYPES = new HashSet<>(
            Arrays.asList("com.yahoo.mobile.client.share.account",
                    "com.quatador.mobile.phoenix", "com.quatador.mobile.phoenix.com.huffpost",
                    "com.yahoo.mobile.client.apac.share.account"));


    /**
     * Runs once per process from getInstance. The key set-up calls come before the refresh task is
     * queued, so that task never runs ahead of them.
     */
    private AuthManager(final Context context) {
        //profile the initialization time
        final PhoenixAnalytics.StopWatch stopWatchDuration = new PhoenixAnalytics.StopWatch("p_dur");
        final PhoenixAnalytics.StopWatch stopWatchNotificationManager = new PhoenixAnalytics.StopWatch("p_notify_init_ms");
        stopWatchDuration.start();
        //check for SDK misuse in debug builds
        if (AppDebugUtils.isDebuggable(context) && context.getResources().getBoolean(R.bool.use_phoenix_integration_exception)) {
            PhoenixPreconditions.INSTANCE.checkConditions(context);
        }
        this.context = context;
        this.accountManager = AccountManager.get(context);
        this.accountType = context.getString(R.string.account_type);
        // An empty account_type only logs an error; construction continues, and getAccountsByType
        // later looks up that same value.
        if (accountType == null || TextUtils.isEmpty(accountType)) {
            PhoenixAnalytics.getInstance().logErrorMessage("p_acct_type_error",
                    "account_type not found with id: " + R.string.account_type);
        }
        AccountSession.initKeys(context);
        PreferenceStore.initKeys(context);
        // Lock migration runs on its own thread at maximum priority so the constructor does not
        // wait for it; nothing here joins the thread, so other calls may run before it finishes.
        Thread fixAccountsThread = new Thread() {
            @Override
            public void run() {
                PreferenceStore.migrateLegacyLocks(AuthManager.this.context);
            }
        };
        fixAccountsThread.setPriority(Thread.MAX_PRIORITY);
        fixAccountsThread.start();
        activityTracker = new ActivityTracker();
        ((Application) this.context).registerActivityLifecycleCallbacks(new PendingNotificationLifecycleCallbacks(activityTracker));
        appLifecycleObserver = new AppLifecycleObserver(context);
        appLifecycleObserver.registerObserverSafely();
        stopWatchNotificationManager.start();
        setupNotificationManager();
        stopWatchNotificationManager.stop();
        BCookieProviderFactory.getDefault(context).refresh(null);
        // Token refresh and profile fetches run on the shared pool, not in the constructor; this
        // must come after setupNotificationManager because refreshAccountSessions reads
        // notificationManager's class.
        ThreadPoolExecutorSingleton.getInstance().execute(() -> refreshAccounts(context));
        stopWatchDuration.stop();
        Map<String, Object> params = new HashMap<>();
        params.put(stopWatchNotificationManager.getName(), stopWatchNotificationManager.getElapsed());
        params.put(stopWatchDuration.getName(), stopWatchDuration.getElapsed());
        // Debuggable builds log every init timing; other builds go through the sampled variant.
        if (AppDebugUtils.isDebuggable(this.context)) {
            PhoenixAnalytics.getInstance().logEvent("phnx_auth_manager_init_time", params);
        } else {
            PhoenixAnalytics.getInstance().logSampledEvent("phnx_auth_manager_init_time", params, 5);
        }
    }

    /**
     * Double-checked locking creates the singleton once; the first caller's context only supplies
     * its application context, and later calls ignore their argument.
     */
    @NonNull
    public static IAuthManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The finally block clears the refreshing flag even if a refresh throws, so isRefreshing
     * cannot stay true after a failure.
     */
    @VisibleForTesting
    void refreshAccounts(Context context) {
        accountRefreshState.refreshing.set(true);
        try {
            refreshAccountSessions(context);
        } finally {
            accountRefreshState.refreshing.set(false);
        }
    }

    /**
     * Only sessions with both an access token and an identity access token are visited. Each gets
     * refreshIfExpiringSoon, then a profile fetch unless the skip rule below applies.
     */
    private void refreshAccountSessions(Context context) {
        for (AccountSession accountSession : (List<AccountSession>) (List) getAccountsWithAccessToken()) {
            accountSession.refreshIfExpiringSoon(context);
            final long profileFetchTime = accountSession.getProfileFetchTime();
            // Epoch seconds, as AccountSession stores them. For example, a fetch at 1,000 s and now
            // at 80,000 s gives 79,000, which is within 86,400, so the fetch is skipped.
            final long now = System.currentTimeMillis() / 1000;
            // If the clock reads earlier than the stored fetch time, now >= profileFetchTime fails
            // and the profile is fetched again. Without MSDK or Shadowfax the fallback manager is
            // an anonymous class, so its name matches neither and every session fetches.
            if (now >= profileFetchTime && now - profileFetchTime <= ONE_DAY_SECONDS && (
                    notificationManager.getClass().getName().equals(msdkClassName())
                            || notificationManager.getClass().getName().equals(shadowfaxClassName()))) {
                //skip the profile fetch if it was done recently and the notification manager is Shadowfax or MSDK
                continue;
            }
            accountSession.fetchUserProfile(context, null);
        }
    }

    /**
     * Unlike getAccount, matches the username user data without requiring an access token, so
     * signed-out accounts are found too; null for an empty username or when there are no accounts.
     */
    IAccount findAccountByUsername(@NonNull String username) {
        Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts) || TextUtils.isEmpty(username)) {
            return null;
        }
        for (Account account : accounts) {
            String userName = accountManager.getUserData(account, "username");
            if (username.equals(userName)) {
                return new AccountSession(accountManager, account);
            }
        }
        return null;
    }

    /**
     * Finds account sessions that have no refresh token.
     *
     * @return list of the accounts without refresh tokens
     */
    List<IAccount> getAccountsWithoutRefreshToken() {
        final Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts)) {
            return Collections.emptyList();
        }
        List<IAccount> result = new ArrayList<>();
        for (final Account account : accounts) {
            AccountSession accountSession = new AccountSession(accountManager, account);
            // TextUtils.isEmpty treats a null and an empty refresh token alike as missing.
            if (TextUtils.isEmpty(accountSession.getRefreshToken())) {
                result.add(accountSession);
            }
        }
        return result;
    }

    ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * The in-memory token always takes the new value, even null. Persisting and resubscribing
     * happen only for a non-null token that differs from the stored one, so receiving the same
     * token again triggers nothing.
     */
    void setPushToken(String token) {
        pushToken = token;
        String lastReceivedToken = PreferenceStore.getPackageString(context, "last_received_push_token");
        if (token != null && !token.equals(lastReceivedToken)) {
            PreferenceStore.putPackageString(context, "last_received_push_token", token);
            subscribeAllActiveAccounts();
        }
    }

    /**
     * Stricter than getAllAccounts: a session must also have a non-empty identity access token.
     * refreshAccountSessions iterates this list.
     */
    @VisibleForTesting
    List<IAccount> getAccountsWithAccessToken() {
        final Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts)) {
            return Collections.emptyList();
        }
        List<IAccount> result = new ArrayList<>();
        for (final Account account : accounts) {
            AccountSession accountSession = new AccountSession(accountManager, account);
            if (accountSession.hasAccessToken() && !TextUtils.isEmpty(accountSession.getIdentityAccessToken())) {
                result.add(accountSession);
            }
        }
        return result;
    }

    /**
     * Returns the first account whose username user data equals the argument, ignoring accounts
     * whose access token entry is empty; a fresh AccountSession wraps the match.
     */
    @Override
    @Nullable
    public IAccount getAccount(@NonNull String username) {
        Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts) || TextUtils.isEmpty(username)) {
            return null;
        }
        for (Account account : accounts) {
            String userName = accountManager.getUserData(account, "username");
            // skip accounts without an access token
            if (TextUtils.isEmpty(accountManager.getUserData(account, AccountSession.accessTokenKey))) {
                continue;
            }
            if (username.equals(userName)) {
                return new AccountSession(accountManager, account);
            }
        }
        return null;
    }

    /**
     * Same scan as getAccount, matched on the yid user data instead of the username.
     */
    @Override
    public @Nullable IAccount getAccountByYid(@NonNull String yid) {
        Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts) || TextUtils.isEmpty(yid)) {
            return null;
        }
        for (Account account : accounts) {
            String accountYid = accountManager.getUserData(account, "yid");
            // skip accounts without an access token
            if (TextUtils.isEmpty(accountManager.getUserData(account, AccountSession.accessTokenKey))) {
                continue;
            }
            if (yid.equals(accountYid)) {
                return new AccountSession(accountManager, account);
            }
        }
        return null;
    }

    /**
     * Sessions that have an access token, held in a HashSet so iteration order is unspecified;
     * killMyApp and subscribeAllActiveAccounts work from this set.
     */
    @NonNull
    @Override public Set<IAccount> getAllAccounts() {
        final Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts)) {
            return Collections.emptySet();
        }
        final Set<IAccount> result = new HashSet<>();
        for (final Account account : accounts) {
            final AccountSession accountSession = new AccountSession(accountManager, account);
            if (accountSession.hasAccessToken()) {
                result.add(accountSession);
            }
        }
        return result;
    }

    /**
     * Prefers a cached privacy trap; failing that, starts a privacy trap fetch and falls back to
     * the account's own trap. A null result means no trap is ready now: on a privacy cache miss
     * with no usable account, or when the account trap is also missing and its fetch has just been
     * started.
     */
    @Override
    @Nullable
    public Intent getTrapIntent(@NonNull final Context context, @Nullable IAccount account) {
        // The same locale event data is reused for all three analytics events.
        Map<String, Object> eventData = PhoenixAnalytics.putLocale(null);
        PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_start", eventData);
        // inactive accounts are treated as no account
        if (account != null && !account.isActive()) {
            account = null;
        }
        IPrivacyAccount privacyAccount = getTrapRetriever().toPrivacyAccount(account);
        PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_privacy_start", eventData);
        final Uri privacyTrapUri = PrivacyTrapsManager.with(context).getCachedTrap(privacyAccount);
        Context appContext = context.getApplicationContext();
        if (Util.isEmpty(privacyTrapUri)) {
            getTrapRetriever().fetchPrivacyTrap(appContext, privacyAccount, account);
            // Without an active account holding an access token, only the privacy fetch is
            // started.
            if (account == null || !((AccountSession) account).hasAccessToken()) {
                return null;
            }
            final AccountSession accountSession = (AccountSession) account;
            Uri trapUri = getTrapRetriever().getTrapUri(accountSession);
            if (Util.isEmpty(trapUri)) {
                getTrapRetriever().fetchAccountTraps(appContext, accountSession);
                return null;
            } else {
                // Themes the account trap URL for the calling context before building the intent.
                BaseUriBuilder uriBuilder = new BaseUriBuilder(trapUri.buildUpon());
                trapUri = uriBuilder.buildThemedUri(context).build();
                return buildTrapIntent(context, "account", trapUri, account);
            }
        }
        PhoenixAnalytics.getInstance().logEvent("phnx_trap_retrieval_privacy_cache_hit", eventData);
        // Privacy traps take precedence: with one cached, no account trap is looked up.
        return buildTrapIntent(context, "privacy", privacyTrapUri, account);
    }

    AppLifecycleObserver getAppLifecycleObserver() {
        return appLifecycleObserver;
    }

    /**
     * Scans every session, with or without tokens, and returns the first non-empty device secret,
     * or an empty string when none has one; updateDeviceSecretForAll writes the same value to all
     * sessions.
     */
    String getDeviceSecret() {
        for (AccountSession accountSession : (List<AccountSession>) (List) getAllAccountSessions()) {
            String deviceSecret = accountSession.getDeviceSecret();
            if (!TextUtils.isEmpty(deviceSecret)) {
                return deviceSecret;
            }
        }
        return "";
    }

    /**
     * Converts the account, which may be null, to a privacy account and forwards
     * PrivacyTrapsManager's failure or result to the caller's callback unchanged.
     */
    @Override
    public void isGDPR(@Nullable IAccount account, @NonNull final AccountGDPRStatusCallback callback) {
        IPrivacyAccount privacyAccount = getTrapRetriever().toPrivacyAccount(account);
        PrivacyTrapsManager.with(context).isGDPR(privacyAccount, new GDPRStatusCallback() {
            @Override
            public void failure(Exception e) {
                callback.failure(e);
            }

            @Override
            public void success(boolean isGDPR) {
                callback.success(isGDPR);
            }
        });
    }

    /**
     * Returns the stored fsc preference only if CookieUtils accepts it as an FS cookie; a value
     * that fails the check gives null.
     */
    @VisibleForTesting
    String readFscCookie() {
        String fscCookie = PreferenceStore.getPackageString(context, "fsc");
        return CookieUtils.isValidCookie(context, "FS", fscCookie) ? fscCookie : null;
    }

    String getFscCookie() {
        return readFscCookie();
    }

    /**
     * Revokes the tokens of every account that has an access token, passing true to
     * revokeTokenAndNotify; the event is logged first even when there is nothing to revoke.
     */
    @Override
    public void killMyApp() {
        PhoenixAnalytics.getInstance().logEvent("phnx_disable_all_accounts", null);
        final Set<IAccount> allAccounts = getAllAccounts();
        if (allAccounts.isEmpty()) {
            return;
        }
        for (final AccountSession account : (Set<AccountSession>) (Set) allAccounts) {
            account.revokeTokenAndNotify(context, null, true);
        }
    }

    /**
     * Parses the validated cookie header with HttpCookie.parse and returns the first cookie's
     * value, the part after = in name=value; an empty string when no valid cookie is stored.
     */
    String getFscCookieValue() {
        String fscCookie = getFscCookie();
        if (!TextUtils.isEmpty(fscCookie)) {
            List<HttpCookie> cookies = HttpCookie.parse(fscCookie);
            return cookies.get(0).getValue();
        }
        return "";
    }

    /**
     * True as soon as any session, including ones without tokens, is app protected.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean hasAppProtectedAccount() {
        for (AccountSession accountSession : (List<AccountSession>) (List) getAllAccountSessions()) {
            if (accountSession.isAppProtected()) {
                return true;
            }
        }
        return false;
    }

    String getPushToken() {
        return pushToken;
    }

    /**
     * Created on first use and reused afterwards.
     */
    TrapRetriever getTrapRetriever() {
        if (trapRetriever == null) {
            trapRetriever = new TrapRetriever();
        }
        return trapRetriever;
    }

    /**
     * Tries to instantiate both push integrations by reflection and keeps at most one. Both
     * present throws, which aborts the AuthManager constructor. With neither, a no-op manager
     * keeps notificationManager non-null so subscribe calls need no null checks.
     */
    @VisibleForTesting
    void setupNotificationManager() {
        INotificationManager notificationManagerMsdk = createMsdkNotificationManager();
        INotificationManager notificationManagerShadowfax = createShadowfaxNotificationManager();

        // Messaging SDK and Shadowfax SDK should not coexist in integrating app
        if (notificationManagerMsdk != null && notificationManagerShadowfax != null) {
            throw new IllegalStateException("Messaging SDK and Shadowfax SDK should not coexist in your app, "
                    + "please check your app dependencies tree");
        } else if (notificationManagerMsdk != null) {
            notificationManager = notificationManagerMsdk;
        } else if (notificationManagerShadowfax != null) {
            notificationManager = notificationManagerShadowfax;
            // Register a listener to the push token change callback function from Shadowfax
            try {
                // Shadowfax receives this AuthManager through a reflective
                // registerPushTokenChangeListener call; any reflection failure is swallowed,
                // leaving the manager set but without the listener.
                Class<?> notificationManagerShadowfaxClass = Class.forName(shadowfaxClassName());
                notificationManagerShadowfaxClass.getMethod("registerPushTokenChangeListener", AuthManager.class)
                        .invoke(notificationManager, AuthManager.this);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
                // This is not expected.
            }
        } else {
            notificationManager = new INotificationManager() {
                @Override
                public void subscribe(IAccount account) {
                    // do nothing
                }
            };
        }
    }

    boolean isYahooAccountType() {
        // Compares the configured account type, not the account entries; handleFscCookie does
        // nothing unless this is true.
        return "com.yahoo.mobile.client.share.account".equals(accountType);
    }

    @Override
    public void startAppLockIfRequired() {
        // Needs API 21 or later, a secure device lock and a locked state; otherwise nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppLockHelper.getInstance().isDeviceSecure(context)
                && AppLockHelper.getInstance().isLocked(context)) {
            AppLockHelper.getInstance().startAppLockActivity(context);
        }
    }

    /**
     * Catches every exception, so a missing class, a missing Context constructor or a constructor
     * that throws all yield null.
     */
    @VisibleForTesting
    INotificationManager createMsdkNotificationManager() {
        INotificationManager notificationManagerMsdk;
        try {
            Class<?> notificationManagerMsdkClass = Class.forName(msdkClassName());
            Constructor<?> constructor = notificationManagerMsdkClass
                    .getConstructor(Context.class);
            notificationManagerMsdk = (INotificationManager) constructor.newInstance(context);
        } catch (Exception e) {
            PhoenixLogger.logInfo(TAG, "Init notificationManagerMsdk: no class is found");
            notificationManagerMsdk = null;
        }
        return notificationManagerMsdk;
    }

    /**
     * Mirror of createMsdkNotificationManager for the Shadowfax class name.
     */
    @VisibleForTesting
    INotificationManager createShadowfaxNotificationManager() {
        INotificationManager notificationManagerShadowfax;
        try {
            Class<?> notificationManagerShadowfaxClass = Class.forName(shadowfaxClassName());
            Constructor<?> constructor = notificationManagerShadowfaxClass
                    .getConstructor(Context.class);
            notificationManagerShadowfax = (INotificationManager) constructor.newInstance(context);
        } catch (Exception e) {
            PhoenixLogger.logInfo(TAG, "Init notificationManagerShadowfax: no class is found");
            notificationManagerShadowfax = null;
        }
        return notificationManagerShadowfax;
    }

    /**
     * For each active account with an access token, starts an async device registration and
     * subscribes the account with the notification manager; setPushToken calls this when the token
     * changes.
     */
    void subscribeAllActiveAccounts() {
        for (IAccount account : this.getAllAccounts()) {
            if (account.isActive()) {
                registerDeviceForAccount(account);
                notificationManager.subscribe(account);
            }
        }
    }

    /**
     * expires_in is the remaining lifetime in seconds, e.g. expiry 1,700,000,360,000 ms minus now
     * 1,700,000,000,000 ms gives 360; a missing expiry gives 0. The additional parameters are
     * copied afterwards, so a server-sent expires_in replaces the computed one, and device_secret
     * and cookies reach addAccount through the same map.
     */
    @Nullable
    IAccount addAccountFromTokenResponse(@NonNull TokenResponse response) {
        final String idToken = response.idToken;
        final String accessToken = response.accessToken;
        final String refreshToken = response.refreshToken;
        final Long accessTokenExpirationTime = response.accessTokenExpirationTime;
        final long expires_in = accessTokenExpirationTime != null ? (accessTokenExpirationTime - System.currentTimeMillis()) / 1000 : 0L;
        final Map<String, String> map = new HashMap<>();
        map.put("expires_in", String.valueOf(expires_in));
        for (final Map.Entry<String, String> entry : response.additionalParameters.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return addAccount(idToken, accessToken, refreshToken, map);
    }

    void applyRefreshToken(@NonNull AccountSession accountSession, String refreshToken) {
        accountSession.setRefreshToken(refreshToken);
    }

    @VisibleForTesting
    void storeFsc(String fscCookie) {
        PreferenceStore.putPackageString(context, "fsc", fscCookie);
    }

    /**
     * Every allowed account regardless of tokens; the device secret lookup, app-protection scan
     * and bulk updates use this list.
     */
    List<IAccount> getAllAccountSessions() {
        final Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts)) {
            return Collections.emptyList();
        }
        List<IAccount> result = new ArrayList<>();
        for (final Account account : accounts) {
            result.add(new AccountSession(accountManager, account));
        }
        return result;
    }

    void applyCredentialsExpiry(@NonNull AccountSession accountSession, String credentialsExpiry) {
        accountSession.setCredentialsExpiry(credentialsExpiry);
    }

    /**
     * Filters getAccountsByType's result through ALLOWED_ACCOUNT_TYPES. When the failure is caused
     * by a DeadObjectException from the account service, it is logged and an empty array returned,
     * so callers treat it as no accounts; any other runtime exception propagates.
     */
    @Nullable
    @VisibleForTesting
    Account[] getAccounts() {
        try {
            final Account[] accounts = accountManager.getAccountsByType(accountType);
            final List<Account> filtered = new ArrayList<>();
            for (Account account : accounts) {
                if (ALLOWED_ACCOUNT_TYPES.contains(account.type)) {
                    filtered.add(account);
                }
            }
            return filtered.toArray(new Account[0]);
        } catch (RuntimeException e) {
            if (UiUtils.isCausedBy(e, DeadObjectException.class)) {
                PhoenixAnalytics.getInstance().logErrorMessage("phnx_dead_object_exception", "DeadObjectException in getAccountsByType");
                return new Account[0];
            }
            throw e;
        }
    }

    void applyIdToken(@NonNull AccountSession accountSession, String idToken) {
        accountSession.setIdToken(idToken);
    }

    void updateDeviceSecretForAll(String deviceSecret) {
        // Holds the AccountSession class lock, as setAppProtectedForAll does, so these two bulk
        // writes never run at the same time.
        synchronized (AccountSession.class) {
            for (final IAccount acc : getAllAccountSessions()) {
                AccountSession accountSession = (AccountSession) acc;
                accountSession.setDeviceSecret(deviceSecret);
            }
        }
    }

    /**
     * Same scan as getAccount, matched on the guid user data; accounts without an access token are
     * skipped.
     */
    IAccount getAccountByGuid(@NonNull String guid) {
        Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts) || TextUtils.isEmpty(guid)) {
            return null;
        }
        for (Account account : accounts) {
            String accountGuid = accountManager.getUserData(account, "guid");
            // skip accounts without an access token
            if (TextUtils.isEmpty(accountManager.getUserData(account, AccountSession.accessTokenKey))) {
                continue;
            }
            if (guid.equals(accountGuid)) {
                return new AccountSession(accountManager, account);
            }
        }
        return null;
    }

    /**
     * Returns the raw Account even when it has no access token, so addAccount reuses a signed-out
     * entry with the same guid instead of adding a second one.
     */
    @VisibleForTesting
    Account findRawAccountByGuid(@NonNull String guid) {
        Account[] accounts = getAccounts();
        if (Util.isEmpty(accounts)) {
            return null;
        }
        for (Account account : accounts) {
            String accountGuid = accountManager.getUserData(account, "guid");
            if (guid.equals(accountGuid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Reads then clears the nonce, so each generated value is checked against one token at most.
     */
    boolean isNonceValid(IdTokenClaims claims) {
        String nonce = this.nonce;
        this.nonce = null;
        // The nonce is compared whenever a nonce was generated
        if (nonce == null) {
            return true;
        }
        return nonce.equals(claims.getNonce());
    }

    void applyAppCookies(@NonNull AccountSession accountSession, String appCookies) {
        accountSession.setAppCookies(appCookies);
    }

    /**
     * Parses the id token, checks the nonce, then either updates the system account whose guid
     * equals the token subject or adds a new one named by the alias. Returns null on a parse
     * failure, a nonce mismatch, or when addSystemAccount returns false.
     */
    @Nullable
    IAccount addAccount(String idToken, String accessToken, String refreshToken, Map<String, String> params) {
        IdTokenClaims idTokenClaims;
        try {
            idTokenClaims = IdTokenClaims.parse(idToken);
        } catch (JSONException jsonException) {
            PhoenixLogger.logInfo(TAG, "addAccount: error parsing jwt " + jsonException.getMessage());
            return null;
        } catch (IllegalArgumentException argException) {
            PhoenixLogger.logInfo(TAG, "addAccount: error with argument " + argException.getMessage());
            return null;
        }
        if (!isNonceValid(idTokenClaims)) {
            PhoenixLogger.logInfo(TAG, "performTokenRequest: cannot verify nonce sent");
            return null;
        }

        Account account = findRawAccountByGuid(idTokenClaims.getSubject());
        String deviceSecret = params.get("device_secret");
        String cookies = params.get("cookies");
        String expires_in = params.get("expires_in");

        AccountSession accountSession = null;
        // applyClaims must follow copyClaimsToAccount because it reads the username that step sets
        // when starting SMS verification.
        if (account != null) {
            accountSession = new AccountSession(accountManager, account);
            copyClaimsToAccount(accountSession, idTokenClaims);
            // The device secret goes to every session, not only this one.
            updateDeviceSecretForAll(deviceSecret);
            applyIdToken(accountSession, idToken);
            applyAccessToken(accountSession, accessToken);
            applyRefreshToken(accountSession, refreshToken);
            applyAppCookies(accountSession, cookies);
            applyCredentialsExpiry(accountSession, expires_in);
            applyClaims(idTokenClaims, accountSession);
            return accountSession;
        }
        // The alias becomes the system account name and the configured type its type; the new
        // entry must still pass ALLOWED_ACCOUNT_TYPES to be visible to getAccounts.
        Account newAccount = new Account(idTokenClaims.getAlias(), accountType);
        if (addSystemAccount(newAccount)) {
            accountSession = new AccountSession(accountManager, newAccount);
            copyClaimsToAccount(accountSession, idTokenClaims);
            updateDeviceSecretForAll(deviceSecret);
            applyIdToken(accountSession, idToken);
            applyAccessToken(accountSession, accessToken);
            applyRefreshToken(accountSession, refreshToken);
            applyAppCookies(accountSession, cookies);
            applyCredentialsExpiry(accountSession, expires_in);
            applyClaims(idTokenClaims, accountSession);
        }
        return accountSession;
    }

    /**
     * Draws 32 characters from the 62-character alphabet, about 190 bits of entropy (32 × log2 62
     * ≈ 32 × 5.95), stores the result for isNonceValid and returns it; a later call replaces a
     * nonce that was never consumed.
     */
    @NonNull
    String generateNonce() {
        // 32 characters random nonce
        final char[] nonceChars = new char[32];
        for (int i = 0; i < nonceChars.length; i ++) {
            nonceChars[i] = ALPHANUMERIC_CHARS[RANDOM.nextInt(ALPHANUMERIC_CHARS.length)];
        }
        nonce = new String(nonceChars);
        return nonce;
    }

    /**
     * Acts only for the Yahoo account type and only on a value CookieUtils accepts; an invalid
     * value is neither stored nor requested. With shouldRequest, the stored cookie is also offered
     * to other apps through requestFscCookie.
     */
    void handleFscCookie(String argFscCookie, boolean shouldRequest) {
        if (!isYahooAccountType()) {
            return;
        }
        if (CookieUtils.isValidCookie(context, "FS", argFscCookie)) {
            storeFsc(argFscCookie);
        } else {
            return;
        }
        if (shouldRequest) {
            requestFscCookie(argFscCookie, null);
        }
    }

    /**
     * Subscribes the session for notifications, starts device attestation when the token carries
     * an attestation nonce, and starts SMS verification when the verify-phone claim is set.
     */
    @VisibleForTesting
    void applyClaims(IdTokenClaims idTokenClaims, AccountSession accountSession) {
        notificationManager.subscribe(accountSession);
        registerDeviceAttestation(idTokenClaims.getAttestationNonce());
        requestSmsVerificationIfNeeded(accountSession.getUserName(), idTokenClaims.isVerifyPhone());
    }

    /**
     * Adds the account with no password or extras; AccountManager returns false if it already
     * exists or cannot be added. A SecurityException, thrown when the caller does not match the
     * authenticator for that type, is rethrown as AuthenticatorSecurityException.
     */
    @VisibleForTesting
    boolean addSystemAccount(Account account) {
        try {
            return accountManager.addAccountExplicitly(account, null, null);
        } catch (final SecurityException ex) {
            throw new AuthenticatorSecurityException(ex, accountManager);
        }
    }

    void registerDeviceAttestation(String attestationNonce) {
        // Runs only with a non-empty nonce and Play Services reporting SUCCESS; the nonce itself
        // is not passed on.
        if (!TextUtils.isEmpty(attestationNonce) && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            invokeDeviceAttestation();
        }
    }

    void invokeDeviceAttestation() {
        DeviceAttestation.INSTANCE.invoke(context, null);
    }

    void requestSmsVerificationIfNeeded(String username, boolean shouldVerifyPhone) {
        if (shouldVerifyPhone) {
            PhoenixAnalytics.getInstance().logEvent("phnx_sms_verification_start", null);
            SmsVerificationService.startActionSendCode(context, username);
        }
    }

    /**
     * Overwrites profile fields from the claims, mapping subject to guid and alias to username,
     * after setting the reauthorize state to true.
     */
    @VisibleForTesting
    void copyClaimsToAccount(@NonNull AccountSession accountSession, IdTokenClaims idTokenClaims) {
        accountSession.updateReauthorizeState(true);
        accountSession.setFirstName(idTokenClaims.getGivenName());
        accountSession.setLastName(idTokenClaims.getFamilyName());
        accountSession.setNickname(idTokenClaims.getNickname());
        accountSession.setGuid(idTokenClaims.getSubject());
        accountSession.setIssuer(idTokenClaims.getIssuer());
        accountSession.setFullName(idTokenClaims.getName());
        accountSession.setEmail(idTokenClaims.getEmail());
        accountSession.setElsid(idTokenClaims.getElsid());
        accountSession.setEsid(idTokenClaims.getEsid());
        accountSession.setUsername(idTokenClaims.getAlias());
        accountSession.setBrand(idTokenClaims.getBrand());
        accountSession.setYid(idTokenClaims.getYid());
        accountSession.setImageUri(idTokenClaims.getProfileImageUrl());
        accountSession.setRegistrationTime(idTokenClaims.getReg());
    }

    void applyAccessToken(@NonNull AccountSession accountSession, String accessToken) {
        accountSession.setAccessToken(accessToken);
    }

    /**
     * trapType is "account" or "privacy" as chosen in getTrapIntent; the username is added only
     * when an account is given.
     */
    @Nullable
    private Intent buildTrapIntent(Context context, String trapType, Uri trapUri, IAccount account) {
        TrapActivity.TrapIntentBuilder trapIntentBuilder = new TrapActivity.TrapIntentBuilder();
        trapIntentBuilder.setUrl(trapUri.toString());
        if (account != null) {
            trapIntentBuilder.setUserName(account.getUserName());
        }
        trapIntentBuilder.setTrapType(trapType);
        return trapIntentBuilder.build(context);
    }

    void registerDeviceForAccount(IAccount account) {
        // Runs on AsyncTask's thread pool, so registrations for several accounts can proceed in
        // parallel instead of queuing on the serial default executor.
        new DeviceRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, account.getUserName());
    }

    void setAppProtectedForAll(boolean value) {
        synchronized (AccountSession.class) {
            for (final IAccount account : getAllAccountSessions()) {
                AccountSession session = (AccountSession) account;
                session.setAppProtected(value);
            }
        }
    }

    /**
     * Sends an ordered broadcast asking apps that hold the inter-app permission for the fsc
     * cookie, or offering one as cv when cookieValue is given. The final receiver runs after all
     * others and acts only when no value was sent: it opens the caller's ConditionVariable, closed
     * at the start, and passes the fsc result to handleFscCookie with shouldRequest false, so it
     * never broadcasts again.
     */
    void requestFscCookie(@Nullable final String cookieValue, @Nullable final ConditionVariable fscRequestCompleted) {
        if (fscRequestCompleted != null) {
            fscRequestCompleted.close();
        }
        BroadcastReceiver fscCookieReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (TextUtils.isEmpty(cookieValue)) {
                    if (fscRequestCompleted != null) {
                        fscRequestCompleted.open();
                    }
                    // The true argument guarantees a bundle, so reading fsc cannot fail on null
                    // even if no receiver answered; fsc is then absent and null is passed on.
                    Bundle results = getResultExtras(true);
                    String fscCookie = results.getString("fsc");
                    // if we don't have the persisted value, set it here.
                    handleFscCookie(fscCookie, false);
                }
            }
        };
        Bundle extras = new Bundle();
        extras.putString("cn", "fsc");
        if (!TextUtils.isEmpty(cookieValue)) {
            extras.putString("cv", cookieValue);
        }
        Intent fscCookieIntent = new Intent();
        fscCookieIntent.setAction("com.yahoo.android.account.cookie");
        // A null scheduler runs the final receiver on the main thread; RESULT_OK and the extras
        // form the initial result that receivers can modify.
        context.sendOrderedBroadcast(fscCookieIntent,
                "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP", fscCookieReceiver, null,
                Activity.RESULT_OK, null, extras);
    }

    /**
     * setupNotificationManager's reflection and the profile-fetch skip check both read the class
     * names through these methods.
     */
    @VisibleForTesting
    String msdkClassName() {
        return NOTIFICATION_MANAGER_MSDK_CLASS;
    }

    @VisibleForTesting
    String shadowfaxClassName() {
        return NOTIFICATION_MANAGER_SHADOWFAX_CLASS;
    }

    /**
     * Account sessions write every field straight through to the system account, so an updated
     * session only has to hand its new cookies on: the current account's go to the cookie
     * provider again.
     */
    void updateAccount(@NonNull AccountSession accountSession) {
        String username = accountSession.getUserName();
        // Only when this session is the current account; any other session, or an empty username,
        // leaves everything unchanged.
        if (!TextUtils.isEmpty(username) && username.equals(CurrentAccount.get(context))) {
            CurrentAccount.set(context, username);
        }
    }

    AccountRefreshState getAccountRefreshState() {
        return accountRefreshState;
    }

    /**
     * Reads the resource on each call and returns a new config object.
     */
    AccountKeyConfig getAccountKeyConfig() {
        return new AccountKeyConfig(context.getResources().getBoolean(R.bool.phoenix_account_key_partial_screen_allowed));
    }

    /**
     * Whether refreshAccounts is running.
     */
    static class AccountRefreshState {
        /**
         * Atomic because refreshAccounts writes it on a pool thread while other threads read it
         * through isRefreshing.
         */
        private final AtomicBoolean refreshing = new AtomicBoolean(false);

        boolean isRefreshing() {
            return refreshing.get();
        }
    }

    /**
     * The Account Key settings of the app: whether its requests may show on a partial screen.
     */
    static class AccountKeyConfig {
        private final boolean partialScreenAllowed;

        AccountKeyConfig(boolean partialScreenAllowed) {
            this.partialScreenAllowed = partialScreenAllowed;
        }

        boolean isPartialScreenAllowed() {
            return partialScreenAllowed;
        }
    }
}
