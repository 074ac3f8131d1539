/*
 * Keeps one Android account's tokens, cookies, profile fields and status flags as AccountManager
 * user data, and runs the network flows that renew them. Every read goes through readUserData and
 * every write through writeUserData, and several keys carry an app-specific prefix built by
 * initKeys, so initKeys must run before any instance is built. Network calls go to AuthHelper with
 * TokenCallback objects: their success handlers write new tokens, expiry epochs, cookies and the
 * shared device secret back, and their error handlers pass through handleRefreshError, which can
 * mark the account for reauthorization. Concurrent refreshToken calls are merged into one request,
 * and so are concurrent exchangeIdentityCredentials calls: each caller queues a callback, only the
 * first caller starts the request, and the whole queue is notified when it ends.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * Internal representation of an account
 */
class AccountSession implements IAccount, IAuthHelperInfo {
  /**
   * Per-app keys set by initKeys from the package name. They stay null until then, so every getter
   * and setter that uses them depends on initKeys having run.
   */
  static String accessTokenKey;
  static String refreshTokenKey;
  static String enabledKey;
  static String reauthorizeUserKey;
  static String cookiesKey;
  static String credentialsExpiryKey;
  static String reauthorizeMigrateFlagKey;
  static String appProtectedKey;

  // Refresh token if it expires within the next 15 minutes.
  private static final long refreshThresholdSeconds = TimeUnit.MINUTES.toSeconds(15);

  /**
   * True while a device-secret refresh is in flight. The getAndSet in refreshToken lets only the
   * first caller start a request, and notifyRefreshSuccess or notifyRefreshFailure resets it.
   */
  @VisibleForTesting
  final AtomicBoolean refreshInProgress = new AtomicBoolean(false);
  /**
   * Callbacks waiting on the current refresh round, guarded by locking the list itself and emptied
   * after each notification round.
   */
  @VisibleForTesting
  final List<OnRefreshTokenResponse> refreshCallbacks = new ArrayList<>();

  /**
   * The same merging pair as refreshInProgress and refreshCallbacks, used by
   * exchangeIdentityCredentials for the identity-credential exchange.
   */
  private final AtomicBoolean exchangeInProgress = new AtomicBoolean(false);
  private final List<OnRefreshTokenResponse> exchangeCallbacks = new ArrayList<>();
  /**
   * Entry under which every key is stored; all reads and writes in this class target this one
   * account.
   */
  private final Account account;
  private AccountManager accountManager;

  AccountSession(AccountManager accountManager, Account account) {
    this.account = account;
    this.accountManager = accountManager;

    // The key fields are still null until initKeys has run, so initKeys must be called before any
    // AccountSession is built; this migration reads and writes through those keys.
    migrateLegacyTokens();
  }

  /**
   * Turns a relative lifetime in seconds into an absolute epoch-seconds string. For example,
   * "3600" at now = 1000 gives "4600"; a null or non-numeric input makes parseLong throw, and the
   * result is now + 3600.
   */
  @NonNull
  private String toExpiryEpoch(String expiresIn) {
    long now = System.currentTimeMillis() / 1000;
    try {
      return String.valueOf(Long.parseLong(expiresIn) + now);
    } catch (NumberFormatException e) {
      // Fall back to one hour when the expiry is not a number
      return String.valueOf(now + 3600L);
    }
  }

  private String readUserData(String key) {
    return accountManager.getUserData(account, key);
  }
  void setYid(String key) {
    writeUserData("yid", key);
  }

  /**
   * Reads under the class-wide monitor, so the read is serialized with any other code that holds
   * the AccountSession.class lock.
   */
  String getDeviceSecret() {
    synchronized (AccountSession.class) {
      return readUserData("device_secret");
    }
  }

  /**
   * Sessions match by stored GUID through TextUtils.equals, so two sessions that both lack a GUID
   * compare equal. Subclass instances never match because the exact class is checked.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || o.getClass() != AccountSession.class) {
      return false;
    }

    AccountSession that = (AccountSession) o;
    return TextUtils.equals(getGUID(), that.getGUID());
  }

  /**
   * With no recorded fetch this returns minus 25 hours in seconds (-90000), an epoch well in the
   * past. A stored value that is not a number makes parseLong throw.
   */
  long getProfileFetchTime() {
    String epoch = readUserData("fetch_user_profile_time_epoch");
    if (epoch == null) {
      return -TimeUnit.HOURS.toSeconds(25);
    }

    return Long.parseLong(epoch);
  }

  String getCookieHeader() {
    return CookieUtils.cookiesToString(getCookies());
  }

  /**
   * Builds a single Bearer header from the identity access token, not the app token. It returns
   * null, not an empty map, when no identity token is stored.
   */
  @Override
  public Map<String, String> getAuthorizationHeaders() {
    if (!TextUtils.isEmpty(getIdentityAccessToken())) {
      Map<String, String> toReturn = new HashMap<>();
      toReturn.put("Authorization", "Bearer " + getIdentityAccessToken());
      return toReturn;
    }
    return null;
  }

  @Override
  public String getBrand() {
    return readUserData("brand");
  }

  @NonNull
  @Override
  public List<HttpCookie> getCookies() {
    return CookieUtils.parseCookieJson(readUserData(cookiesKey));
  }

  /**
   * A missing or unparseable expiry gives 0, which reads as long expired. Both getToken and
   * refreshIfExpiringSoon then start a refresh.
   */
  @Override
  public long getCredentialsExpiryTimeInSeconds() {
    String result = readUserData(credentialsExpiryKey);
    try {
      return Long.parseLong(result);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public String getDisplayName() {
    return readUserData("full_name");
  }

  @Override
  public String getElsid() {
    return readUserData("elsid");
  }

  @Override
  public String getEmail() {
    return readUserData("email");
  }

  @Override
  public String getEsid() {
    return readUserData("esid");
  }

  @Override
  public String getFirstName() {
    return readUserData("first_name");
  }

  @Override
  public String getGUID() {
    return readUserData("guid");
  }

  @Override
  public String getIdToken() {
    return readUserData("id_token");
  }

  @Override
  public String getImageUri() {
    return readUserData("image_uri");
  }

  @Override
  public String getIssuer() {
    return readUserData("issuer");
  }

  @Override
  public String getLastName() {
    return readUserData("last_name");
  }

  @Override
  public String getNickname() {
    return readUserData("nickname");
  }

  @Override
  public String getPwToken() {
    return readUserData("v2_t");
  }

  @Override
  public String getRefreshToken() {
    return readUserData(refreshTokenKey);
  }

  /**
   * Unlike the other numeric getters, this returns null instead of 0 when the value is absent or
   * not a number.
   */
  @Override
  public Long getRegistrationTimeInSeconds() {
    String result = readUserData("registration_time_epoch");
    try {
      return Long.valueOf(result);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public String getToken() {
    return readUserData(accessTokenKey);
  }

  @Override
  public String getUserName() {
    return readUserData("username");
  }

  @Override
  public String getYid() {
    return readUserData("yid");
  }
  String getIdentityAccessToken() {
    return readUserData("identity_access_token");
  }

  /**
   * Consistent with equals: it uses the GUID's hash. A missing GUID gives 0 and logs an analytics
   * event each time.
   */
  @Override
  public int hashCode() {
    String guid = getGUID();
    if (guid == null) {
      PhoenixAnalytics.getInstance().logEvent("phnx_empty_guid", null);
      return 0;
    }

    return guid.hashCode();
  }
  List<HttpCookie> getIdentityCookies() {
    return CookieUtils.parseCookieJson(readUserData("identity_cookies"));
  }

  /**
   * An account is active only while no reauthorization marker is stored;
   * updateReauthorizeState(false) writes that marker.
   */
  @Override
  public boolean isActive() {
    return getReauthorizeUser() == null;
  }
  /**
   * Epoch seconds for the identity token, kept apart from the app-token expiry. A missing value
   * gives 0, so awaitRefreshIfExpiresWithin always treats it as due.
   */
  long getIdentityCredentialsExpiry() {
    String result = readUserData("identity_credentials_expiry_time_epoch");
    try {
      return Long.parseLong(result);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
  boolean isAppProtected() {
    return Boolean.parseBoolean(readUserData(appProtectedKey));
  }

  String getAccountPendingNotif() {
    return readUserData("account_pending_notif");
  }
  String getReauthorizeUser() {
    return readUserData(reauthorizeUserKey);
  }
  String getTcrumb() {
    return readUserData("tcrumb");
  }
  void setIdentityCredentialsExpiry(String identityCredentialsExpiry) {
    writeUserData("identity_credentials_expiry_time_epoch", toExpiryEpoch(identityCredentialsExpiry));
  }
  /**
   * A missing or empty value counts as enabled. Only a stored string that parseBoolean reads as
   * false, such as "false", disables the account.
   */
  boolean isEnabled() {
    String enabledString = readUserData(enabledKey);
    return TextUtils.isEmpty(enabledString) || Boolean.parseBoolean(enabledString);
  }

  /**
   * Defaults to valid when nothing is stored. handleRefreshError writes false, and the success
   * paths write true.
   */
  boolean isDeviceSessionValid() {
    String isDeviceSessionValid = readUserData("device_session_valid");
    return TextUtils.isEmpty(isDeviceSessionValid) || Boolean.parseBoolean(isDeviceSessionValid);
  }
  void setLastName(String lastName) {
    writeUserData("last_name", lastName);
  }

  /**
   * Cookies are renewed by the ordinary token refresh, which also stores new app cookies when the
   * response carries them.
   */
  @Override
  public void refreshCookies(@NonNull Context context, @Nullable OnRefreshCookiesResponse onRefreshCookiesResponse) {
    refreshToken(context, onRefreshCookiesResponse);
  }

  @Override
  public void refreshToken(@NonNull final Context context, @Nullable final OnRefreshTokenResponse callback) {
    // An invalid device session fails at once, but the error is still posted to the shared
    // executor, so the callback never runs on the calling thread.
    if (!isDeviceSessionValid()) {
      if (callback != null) {
        ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      }
      return;
    }
    // The callback is queued before the in-progress check. A caller arriving during an outstanding
    // refresh is therefore notified by that refresh instead of starting a second one.
    if (callback != null) {
      synchronized (refreshCallbacks) {
        refreshCallbacks.add(callback);
      }
    }

    // Only the caller that flips the flag from false to true continues; later callers just wait in
    // refreshCallbacks.
    if (refreshInProgress.getAndSet(true)) {
      return;
    }

    PhoenixAnalytics.getInstance().logEvent("phnx_refresh_token", null);
    AuthHelper.TokenCallback tokenCallback = new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

        // These writes finish before notifyRefreshSuccess runs, so callbacks such as the one in
        // getToken read the new token from storage.
        setDeviceSessionValid(true);
        updateReauthorizeState(true);
        setCredentialsExpiry(result.expiresIn);
        setAccessToken(result.accessToken);
        authManager.updateDeviceSecretForAll(result.deviceSecret);
        // The stored refresh token and cookies are kept unless the response supplies non-empty
        // replacements.
        if (!TextUtils.isEmpty(result.refreshToken)) {
          setRefreshToken(result.refreshToken);
        }
        if (!TextUtils.isEmpty(result.cookies)) {
          setAppCookies(result.cookies);
        }
        notifyRefreshSuccess();
      }

      @Override
      public void onError(int errorCode) {
        // A REAUTHORIZE_USER result first falls back to the session-cookie exchange.
        // refreshInProgress stays true during that fallback, so new callers join the same round
        // and get its final outcome.
        if (errorCode == OnGetTokenResponse.REAUTHORIZE_USER) {
          refreshWithSessionCookies(context, new OnRefreshTokenResponse() {
            @Override
            public void onError(int errorCode) {
              notifyRefreshFailure(errorCode);
            }

            @Override
            public void onSuccess() {
              notifyRefreshSuccess();
            }
          });
        } else {
          notifyRefreshFailure(errorCode);
        }
      }
    };

    AuthHelper.refreshWithDeviceSecret(context, this, getDeviceSecret(), tokenCallback);
  }

  void setNickname(String nickname) {
    writeUserData("nickname", nickname);
  }
  void setAccountPendingNotif(String accountPendingNotif) {
    writeUserData("account_pending_notif", accountPendingNotif);
  }
  void setV2Token(String v2Token) {
    writeUserData("v2_t", v2Token);
  }
  void setReauthorizeUser(String user) {
    writeUserData(reauthorizeUserKey, user);
  }
  void setRefreshToken(String refreshToken) {
    writeUserData(refreshTokenKey, refreshToken);
  }
  void setRegistrationTime(String time) {
    writeUserData("registration_time_epoch", time);
  }
  void setTcrumb(String tcrumb) {
    writeUserData("tcrumb", tcrumb);
  }
  void setUsername(String username) {
    writeUserData("username", username);
  }

  /**
   * For example, package "com.example.app" gives "com.example.app_access_token". The enabled key
   * is put behind a "v2_" marker, as in "v2_com.example.app_enabled", which sets it apart from a
   * plain prefixed key.
   */
  static void initKeys(@NonNull Context context) {
    String prefix = context.getApplicationContext().getPackageName() + "_";
    accessTokenKey = prefix + "access_token";
    refreshTokenKey = prefix + "refresh_token";

    cookiesKey = prefix + "app_cookies";
    credentialsExpiryKey = prefix + "credentials_expiry_time_epoch";

    enabledKey =  "v2_" + prefix + "enabled";
    reauthorizeUserKey = prefix + "reauthorize_user";
    reauthorizeMigrateFlagKey = prefix + "reauthorize_user_migrate_flag";
    appProtectedKey = prefix + "app_protected";
  }

  /**
   * The flag key ensures the move happens once per account. It is written before the move, so a
   * later construction skips this even when no old marker existed.
   */
  private void migrateReauthorizeFlag(){
    // Migrate old reauthorize user flag to new key that includes the app name
    if (readUserData(reauthorizeMigrateFlagKey) == null) {

      writeUserData(reauthorizeMigrateFlagKey, "true");
      // Move the old key over to the new one
      if (readUserData("reauthorize_user") != null) {
        // Copies the unprefixed marker into this app's key, then deletes the shared unprefixed
        // entry so no other reader picks it up again.
        setReauthorizeUser(readUserData("reauthorize_user"));
        writeUserData("reauthorize_user", null);
      }
    }
  }
  /**
   * Moves tokens stored under unprefixed keys into the app-prefixed keys and deletes the old
   * entries. Empty old values are left in place. Since this runs on every construction, it does
   * nothing once the old keys are null.
   */
  private void migrateLegacyTokens() {
    String oldToken = readUserData("access_token");
    String oldRefreshToken = readUserData("refresh_token");

    if (!TextUtils.isEmpty(oldToken)) {
      setAccessToken(oldToken);
      writeUserData("access_token", null);
    }

    if (!TextUtils.isEmpty(oldRefreshToken)) {
      setRefreshToken(oldRefreshToken);
      writeUserData("refresh_token", null);
    }

    migrateReauthorizeFlag();
  }

  void setEnabled(boolean enabled) {
    writeUserData(enabledKey, Boolean.toString(enabled));
  }
  void setBrand(String brand) {
    writeUserData("brand", brand);
  }
  String getAccountTrapsCheckTime() {
    return readUserData("account_traps_check_ts");
  }

  @Override
  public void getToken(@NonNull final Context context, @NonNull final OnGetTokenResponse callback) {
    PhoenixAnalytics.getInstance().logEvent("phnx_get_token_async", null);
    // Same early exit as refreshToken: REAUTHORIZE_USER is posted asynchronously when the device
    // session is flagged invalid.
    if (!this.isDeviceSessionValid()) {
      ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      return;
    }
    // Refresh first when the token expires within five hours.
    int fiveHoursInSeconds = 5 * 60 * 60;
    long nowInSeconds = System.currentTimeMillis() / 1000;
    long credentialsExpiryInSeconds = getCredentialsExpiryTimeInSeconds();
    // Example: with 4 hours left, 14400 <= 18000 and a refresh runs first. With 6 hours left the
    // stored token is returned right away. A missing expiry (0) always refreshes.
    if (credentialsExpiryInSeconds - nowInSeconds <= fiveHoursInSeconds) {
      PhoenixAnalytics.getInstance().logEvent("phnx_get_token_async_refresh_token", null);
      refreshToken(context,
          new OnRefreshTokenResponse() {
            @Override
            public void onError(int errorCode) {
              callback.onError(errorCode);
            }

            @Override
            public void onSuccess() {
              // Reads the token that the refresh success path has just written, rather than using
              // the response directly.
              callback.onTokenReceived(getToken());
            }
      });
    } else {
      // Posted to the executor so the callback is asynchronous on this path too, just as in the
      // refresh path.
      ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onTokenReceived(getToken()));
    }
  }
  void setEmail(String email) {
    writeUserData("email", email);
  }
  void setIdToken(String idToken) {
    writeUserData("id_token", idToken);
  }
  void setIdentityAccessToken(String accessToken) {
    writeUserData("identity_access_token", accessToken);
  }
  void setIdentityCookies(String identityCookies) {
    writeUserData("identity_cookies", identityCookies);
  }

  @VisibleForTesting
  void notifyRefreshSuccess() {
    refreshInProgress.set(false);
    PhoenixAnalytics.getInstance().logEvent("phnx_refresh_token_success", null);

    synchronized (refreshCallbacks) {
      for (OnRefreshTokenResponse currentCallback : refreshCallbacks) {
        currentCallback.onSuccess();
      }
      refreshCallbacks.clear();
    }
  }

  /**
   * Only null counts as missing; an empty stored string still counts as a token.
   */
  boolean hasAccessToken() {
    return this.getToken() != null;
  }

  /**
   * The ID token counts as invalid when it is missing or unparseable, or when its claims have an
   * empty getDsHash value.
   */
  boolean isIdTokenInvalid() {
    String idToken = getIdToken();
    try {
      IdTokenClaims idTokenClaims = IdTokenClaims.parse(idToken);
      return TextUtils.isEmpty(idTokenClaims.getDsHash());
    } catch (JSONException | IllegalArgumentException e) {
      return true;
    }
  }
  /**
   * The stored value is compared with System.currentTimeMillis, so it is in epoch milliseconds. A
   * missing value counts as expired, and a non-numeric one makes parseLong throw.
   */
  boolean isAccountTrapsCheckExpired() {
    String accountTrapsCheckTs = getAccountTrapsCheckTime();
    if (TextUtils.isEmpty(accountTrapsCheckTs)) {
      return true;
    }
    long accountTrapsCkeckTSLong = Long.parseLong(accountTrapsCheckTs);
    return System.currentTimeMillis() > accountTrapsCkeckTSLong;
  }

  void setAccessToken(String accessToken) {
    writeUserData(accessTokenKey, accessToken);
  }

  /**
   * Success only clears the marker. Failure both stores the marker and disables the account, so
   * isActive and isEnabled both turn false until a later success and setEnabled(true).
   */
  void updateReauthorizeState(boolean success) {
    if (success) {
      setReauthorizeUser(null);
    } else {
      setReauthorizeUser("reauthorize_user_required");
      setEnabled(false);
    }
  }
  void setCredentialsExpiry(String expiry) {
    writeUserData(credentialsExpiryKey, toExpiryEpoch(expiry));
  }
  void setElsid(String elsid) {
    writeUserData("elsid", elsid);
  }
  void setEsid(String esid) {
    writeUserData("esid", esid);
  }
  void setFirstName(String firstName) {
    writeUserData("first_name", firstName);
  }
  void setGuid(String guid){
    writeUserData("guid", guid);
  }
  void setImageUri(String imageUri) {
    writeUserData("image_uri", imageUri);
  }
  void setIssuer(String issuer) {
    writeUserData("issuer", issuer);
  }
  void setAccountTrapsCheckTime(long checkTime) {
    writeUserData("account_traps_check_ts", String.valueOf(checkTime));
  }
  void setDeviceSecret(String deviceSecret) {
    writeUserData("device_secret", deviceSecret);
  }
  void setFullName(String fullName) {
    writeUserData("full_name", fullName);
  }
  void setAppProtected(Boolean appProtected) {
    writeUserData(appProtectedKey, Boolean.toString(appProtected));
  }

  /**
   * Uses the pw-token exchange with the device secret and AuthManager's fsc cookie value. On
   * success the whole result is handed to AuthManager.addAccount, not written field by field here.
   * On error, sessionExpected is true, so a non-network, non-server failure also marks the device
   * session invalid.
   */
  void refreshIdentity(@NonNull final Context context, @NonNull final OnRefreshTokenResponse callback) {
    if (!isDeviceSessionValid()) {
      ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      return;
    }
    final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

    AuthHelper.exchangePwToken(context, this, getDeviceSecret(), authManager.getFscCookieValue(), new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        setDeviceSessionValid(true);
        updateReauthorizeState(true);

        Map<String, String> tokenMap = new HashMap<>();
        tokenMap.put("cookies", result.cookies);
        tokenMap.put("device_secret", result.deviceSecret);
        tokenMap.put("expires_in", result.expiresIn);
        ((AuthManager) AuthManager.getInstance(context)).addAccount(result.idToken, result.accessToken, result.refreshToken, tokenMap);

        callback.onSuccess();
      }

      @Override
      public void onError(int error) {
        handleRefreshError(error, callback, true);
      }
    });
  }
  /**
   * Has no device-session check. On success the returned access token is stored as the v2 token,
   * which getPwToken reads, and only the cookie named "FS" is passed on to handleFscCookie.
   */
  void migrateToSdk(@NonNull final Context context, @NonNull final OnRefreshTokenResponse callback) {
    final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
    final PhoenixAnalytics analyticsTracker = PhoenixAnalytics.getInstance();

    analyticsTracker.logEvent("phnx_to_asdk_sso_start", null);

    AuthHelper.exchangeIdTokenForAsdkToken(context, this, getDeviceSecret(), new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        analyticsTracker.logEvent("phnx_to_asdk_sso_success", null);
        setV2Token(result.accessToken);

        String cookies = CookieUtils.findCookieStringByName(result.cookies, "FS");
        authManager.handleFscCookie(cookies, true);
        callback.onSuccess();
      }

      @Override
      public void onError(int error) {
        analyticsTracker.logErrorCode("phnx_to_asdk_sso_failure", error, null);
        callback.onError(error);
      }
    });
  }
  /**
   * Used as the fallback when refreshToken gets REAUTHORIZE_USER. Its result goes through
   * applyTokenResult, which also updates the account in AuthManager and subscribes it to
   * notifications.
   */
  void refreshWithSessionCookies(@NonNull final Context context, @NonNull final OnRefreshTokenResponse callback) {
    if (!isDeviceSessionValid()) {
      ThreadPoolExecutorSingleton.getInstance().execute(() ->callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      return;
    }
    AuthHelper.exchangeIdTokenForOathTokens(context, this, getDeviceSecret(), new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        applyTokenResult(context, result);
        callback.onSuccess();
      }

      @Override
      public void onError(int error) {
        handleRefreshError(error, callback, true);
      }
    });
  }

  // A DeadObjectException from the account service is logged instead of rethrown.
  private void writeUserData(String key, String value) {
    try {
      accountManager.setUserData(account, key, value);
    } catch (SecurityException securityException) {
      throw new AuthenticatorSecurityException(securityException, accountManager);
    } catch (RuntimeException e) {
      if (UiUtils.isCausedBy(e, DeadObjectException.class)) {
        PhoenixAnalytics.getInstance().logErrorMessage("phnx_dead_object_exception",
            "DeadObjectException in setUserData for key:" + key);
      } else {
        throw e;
      }
    }
  }
  /**
   * Stores the full token set, including the ID token, and then runs the identity exchange. The
   * caller's callback fires only after that exchange finishes, and only on success is the account
   * updated in AuthManager.
   */
  void refreshWithCredentials(@NonNull final Context context, @NonNull final OnRefreshTokenResponse callback) {
    if (!isDeviceSessionValid()) {
      ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      return;
    }
    final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

    AuthHelper.exchangeIdTokenForIdToken(context, this, getDeviceSecret(), new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        setDeviceSessionValid(true);
        updateReauthorizeState(true);
        setCredentialsExpiry(result.expiresIn);
        setAccessToken(result.accessToken);
        setRefreshToken(result.refreshToken);
        setIdToken(result.idToken);
        authManager.updateDeviceSecretForAll(result.deviceSecret);
        authManager.notificationManager.subscribe(AccountSession.this);
        setAppCookies(result.cookies);

        exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
          @Override
          public void onError(int errorCode) {
            callback.onError(errorCode);
          }

          @Override
          public void onSuccess() {
            authManager.updateAccount(AccountSession.this);
            callback.onSuccess();
          }
        });

        // The SDK migration runs alongside the identity exchange and its result is ignored; it
        // never affects the caller's callback.
        if (authManager.isYahooAccountType()) {
          migrateToSdk(context, new OnRefreshTokenResponse() {
            @Override
            public void onError(int errorCode) {
              // Do nothing
            }

            @Override
            public void onSuccess() {
              // Do nothing
            }
          });
        }
      }

      @Override
      public void onError(int error) {
        handleRefreshError(error, callback, true);
      }
    });
  }
  void setAppCookies(String appCookies) {
    writeUserData(cookiesKey, appCookies);
  }
  /**
   * A stored value that cannot be parsed is deleted, so later reads return null without parsing it
   * again.
   */
  TrapConfig getAccountTraps() {
    String trapsJson = readUserData("account_traps");
    if (trapsJson != null && !trapsJson.isEmpty()) {
      try {
        return TrapConfig.parse(trapsJson);
      } catch (JSONException e) {
        clearAccountTraps();
      }
    }
    return null;
  }

  @VisibleForTesting
  void applyTokenResult(Context context, TokenData result) {
    final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
    setDeviceSessionValid(true);
    updateReauthorizeState(true);
    setCredentialsExpiry(result.expiresIn);
    setAccessToken(result.accessToken);
    setRefreshToken(result.refreshToken);
    authManager.updateDeviceSecretForAll(result.deviceSecret);
    setAppCookies(result.cookies);

    authManager.updateAccount(this);
    authManager.notificationManager.subscribe(this);
  }
  void setDeviceSessionValid(boolean enabled) {
    writeUserData("device_session_valid", Boolean.toString(enabled));
  }

  void setProfileFetchTime(long timeInSeconds) {
    writeUserData("fetch_user_profile_time_epoch", String.valueOf(timeInSeconds));
  }
  /**
   * Works in two steps: refreshSession, then exchangeForMigrationTokens using the device secret,
   * with null or empty replaced by "". A first-step error passes sessionExpected false and leaves
   * the device-session flag alone; a second-step error passes true.
   */
  void refreshCredentials(@NonNull final Context context, @NonNull final OnRefreshTokenResponse callback) {
    if (!isDeviceSessionValid()) {
      ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      return;
    }
    final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

    AuthHelper.TokenCallback tokenCallback = new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull final TokenData result) {
        // The new refresh token is saved before the second exchange, which presumably reads it
        // from this session when it is passed AccountSession.this.
        setRefreshToken(result.refreshToken);
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
          deviceSecret = "";
        }
        AuthHelper.exchangeForMigrationTokens(context, AccountSession.this, deviceSecret, new AuthHelper.TokenCallback() {
          @Override
          public void onSuccess(@NonNull TokenData migrationResult) {
            updateReauthorizeState(true);
            setDeviceSessionValid(true);
            setCredentialsExpiry(migrationResult.expiresIn);
            setAccessToken(migrationResult.accessToken);
            setAppCookies(migrationResult.cookies);
            setRefreshToken(migrationResult.refreshToken);
            setIdToken(migrationResult.idToken);
            authManager.updateDeviceSecretForAll(migrationResult.deviceSecret);

            callback.onSuccess();
          }

          @Override
          public void onError(int error) {
            handleRefreshError(error, callback, true);
          }
        });
      }

      @Override
      public void onError(int error) {
        handleRefreshError(error, callback, false);
      }
    };

    AuthHelper.refreshSession(context, this, tokenCallback);
  }
  void clearAccountPendingNotif() {
    writeUserData("account_pending_notif", null);
  }
  /**
   * Merges concurrent identity exchanges the same way refreshToken merges refreshes: callbacks
   * queue up, and only the first caller starts exchangeRefreshToken.
   */
  void exchangeIdentityCredentials(@NonNull final Context context, @Nullable final OnRefreshTokenResponse callback) {
    if (!isDeviceSessionValid()) {
      if (callback != null) {
        ThreadPoolExecutorSingleton.getInstance().execute(() -> callback.onError(OnGetTokenResponse.REAUTHORIZE_USER));
      }
      return;
    }
    if (callback != null) {
      synchronized (exchangeCallbacks) {
        exchangeCallbacks.add(callback);
      }
    }

    if (exchangeInProgress.getAndSet(true)) {
      return;
    }

    final PhoenixAnalytics analyticsTracker = PhoenixAnalytics.getInstance();
    analyticsTracker.logEvent("phnx_exchange_identity_credentials", null);

    AuthHelper.exchangeRefreshToken(context, this, getDeviceSecret(), new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        // Clears the flag before the results are stored and callers notified, so a callback can
        // start a fresh exchange.
        exchangeInProgress.set(false);
        analyticsTracker.logEvent("phnx_exchange_identity_credentials_success", null);

        applyIdentityResult( result);

        authManager.updateDeviceSecretForAll(result.deviceSecret);

        synchronized (exchangeCallbacks) {
          for (OnRefreshTokenResponse currentCallback : exchangeCallbacks) {
            currentCallback.onSuccess();
          }
          exchangeCallbacks.clear();
        }
      }

      @Override
      public void onError(int error) {
        exchangeInProgress.set(false);
        Map<String, Object> errorMap = ErrorMapper.buildErrorMap(null, error);
        analyticsTracker.logEvent("phnx_exchange_identity_credentials_failure", errorMap);
        synchronized (exchangeCallbacks) {
          for (OnRefreshTokenResponse currentCallback : exchangeCallbacks) {
            // Each waiting callback goes through handleRefreshError with sessionExpected false. A
            // non-network, non-server error therefore sets the reauthorization marker and disables
            // the account, but keeps the device session valid.
            handleRefreshError(error, currentCallback, false);
          }
          exchangeCallbacks.clear();
        }
      }
    });
  }
  /**
   * Writes only the identity fields, which are kept apart from the app token, cookies and expiry.
   * The lifetime passes through toExpiryEpoch like the app expiry does.
   */
  void applyIdentityResult(@NonNull TokenData result) {
    setIdentityCredentialsExpiry(result.expiresIn);
    setDeviceSessionValid(true);
    updateReauthorizeState(true);
    setIdentityAccessToken(result.accessToken);
    setIdentityCookies(result.cookies);
    setTcrumb(result.tcrumb);
  }
  /**
   * Records the fetch time, then overwrites name, email and image even when the profile returns
   * null. Nickname and brand are replaced only when present.
   */
  void fetchUserProfile(@NonNull final Context context, final ResultCallback accountOperationListener) {
    UserProfileTask task = new UserProfileTask(new UserProfileTask.UserProfileCallback() {
      @Override
      public void onProfile(@NonNull UserProfile userProfile) {
        // Stored in wall-clock epoch seconds.
        setProfileFetchTime(System.currentTimeMillis() / 1000);
        setFullName(userProfile.getName());
        setFirstName(userProfile.getGivenName());
        setLastName(userProfile.getFamilyName());
        if (!TextUtils.isEmpty(userProfile.getNickname())) {
          setNickname(userProfile.getNickname());
        }
        if (userProfile.getBrand() != null) {
          setBrand(userProfile.getBrand());
        }
        setEmail(userProfile.getEmail());
        setImageUri(userProfile.getProfileImageUri());

        if (accountOperationListener != null) {
          accountOperationListener.onSuccess();
        }
      }

      @Override
      public void onError(int error, String errorDescription) {
        if (accountOperationListener != null) {
          accountOperationListener.onError(error, errorDescription);
        }
      }
    });

    // The profile request is keyed by the stored username.
    task.execute(context, getUserName());
  }
  void fetchAccountInfo(@NonNull final Context context, OnAccountInfoResponseListener onAccountInfoResponseListener) {
    NavGroupsFetchTask task = new NavGroupsFetchTask(onAccountInfoResponseListener);
    task.execute(context, getUserName());
  }
  /**
   * A null context returns without ever calling the callback. finish clears only the access token
   * and leaves the rest of the account data in place.
   */
  void revokeTokenAndNotify(final Context context, final AccountRevokeListener callback, Boolean isSignOut) {
    if (context == null) {
      return;
    }
    class RevokeTokenListener implements AuthHelper.RevokeTokenResponseListener {
      @Override
      public void onSuccess() {
        finish();
      }

      @Override
      public void onError(AuthHelper.RevokeTokenResponseListener.RevokeTokenError revokeTokenError) {
        if (revokeTokenError == AuthHelper.RevokeTokenResponseListener.RevokeTokenError.PRECONDITION_REQUIRED && callback != null) {
          // PRECONDITION_REQUIRED hands the caller a retry action. The retry reuses this listener
          // with the sign-out argument forced to true, so its outcome ends in the same finish or
          // another confirmation prompt.
          callback.onUserConfirmationRequired(() -> AuthHelper.revokeToken(context, getRefreshToken(), null, this, true));
        } else {
          finish();
        }
      }

      private void finish() {
        setAccessToken((String) null);

        if (callback != null) {
          callback.onComplete();
        }
      }
    }

    RevokeTokenListener listener = new RevokeTokenListener();
    AuthHelper.revokeToken(context, getRefreshToken(), null, listener, isSignOut);
  }
  /**
   * Skips the device-session check. Success applies the tokens through applyTokenResult, which
   * also marks the session valid and clears the reauthorization marker, and then re-enables the
   * account. Errors collapse to NETWORK_ERROR or GENERAL_ERROR for the listener.
   */
  void enableAccount(final Context context, @NonNull final AccountEnableListener accountEnableListener) {
    AuthHelper.TokenCallback callback = new AuthHelper.TokenCallback() {
      @Override
      public void onSuccess(@NonNull TokenData result) {
        applyTokenResult(context, result);
        setEnabled(true);
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_toggle_on_account_success", null);
        accountEnableListener.onSuccess();
      }

      @Override
      public void onError(int error) {
        Map<String, Object> eventParams = ErrorMapper.buildErrorMap(null, error);
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_toggle_on_account_failure", eventParams);

        if (error == OnGetTokenResponse.NETWORK_ERROR) {
          accountEnableListener.onError(AccountEnableListener.AccountEnableError.NETWORK_ERROR);
        } else {
          accountEnableListener.onError(AccountEnableListener.AccountEnableError.GENERAL_ERROR);
        }
      }
    };

    AuthHelper.exchangeIdTokenForOathTokens(context, this, getDeviceSecret(), callback);
  }
  /**
   * Revokes with the device secret and the sign-out argument false. After user confirmation the
   * retry uses true. Any other error still goes on to remove the account.
   */
  void removeAccount(final Context context, @NonNull final AccountRevokeListener callback) {
    if (context == null) {
      return;
    }

    class RemoveAccountListener implements AuthHelper.RevokeTokenResponseListener {
      @Override
      public void onSuccess() {
        finish();
      }

      @Override
      public void onError(AuthHelper.RevokeTokenResponseListener.RevokeTokenError revokeTokenError) {
        if (revokeTokenError == AuthHelper.RevokeTokenResponseListener.RevokeTokenError.PRECONDITION_REQUIRED) {
          callback.onUserConfirmationRequired(() -> AuthHelper.revokeToken(context, getRefreshToken(), getDeviceSecret(), this, true));
        } else {
          finish();
        }
      }

      private void finish() {
        // The GUID is captured before removal because user data goes with the account, and
        // clearing privacy data needs it afterward.
        String guid = getGUID();
        AccountManagerCallback<Boolean> accountManagerCallback = future -> {
          try {
            // Removal failures are ignored. Privacy data is cleared and onComplete is called
            // whether or not getResult threw.
            future.getResult();
          } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            // Do nothing
          }

          PrivacyTrapsManager.with(context).clearPrivacyDataForGuid(guid);

          callback.onComplete();
        };

        accountManager.removeAccount(account, accountManagerCallback, null);
      }
    }

    RemoveAccountListener listener = new RemoveAccountListener();
    AuthHelper.revokeToken(context, getRefreshToken(), getDeviceSecret(), listener, false);
  }
  /**
   * An empty or null trap list clears the stored traps, but the next check time is still recorded,
   * so isAccountTrapsCheckExpired stays false until then.
   */
  void setAccountTraps(TrapConfig traps) {
    List<TrapConfig.Trap> trapsList = traps.getTraps();
    if (trapsList != null && !trapsList.isEmpty()) {
      writeUserData("account_traps", traps.toString());
    } else {
      clearAccountTraps();
    }

    setAccountTrapsCheckTime(traps.getNextCheck().getTime());
  }
  void clearAccountTraps() {
    writeUserData("account_traps", null);
  }
  /**
   * The threshold is 900 seconds. For example, 600 seconds left is under it and starts a refresh
   * with no callback, while 1200 seconds left does nothing.
   */
  void refreshIfExpiringSoon(Context context) {
    long now = System.currentTimeMillis() / 1000L;
    long credentialsExpiryTime = getCredentialsExpiryTimeInSeconds();
    long timeBeforeExpiration = credentialsExpiryTime - now;
    if (timeBeforeExpiration < refreshThresholdSeconds) {
      refreshToken(context, null);
    }
  }
  /**
   * Uses the identity-token expiry, not the app-token expiry. For example, seconds = 300 with
   * expiry 200 seconds away starts an exchange and blocks the calling thread until either callback
   * opens the condition; 400 seconds away returns at once.
   */
  void awaitRefreshIfExpiresWithin(Context context, long seconds) {
    long nowInSeconds = System.currentTimeMillis() / 1000;
    long expiryInSecondsFromNow = getIdentityCredentialsExpiry() - nowInSeconds;
    final ConditionVariable condition = new ConditionVariable();
    OnRefreshTokenResponse exchangeCallback = new OnRefreshTokenResponse() {
      @Override
      public void onError(int errorCode) {
        condition.open();
      }

      @Override
      public void onSuccess() {
        condition.open();
      }
    };
    // An invalid device session still opens the condition, because exchangeIdentityCredentials
    // posts the REAUTHORIZE_USER error to the executor.
    if (expiryInSecondsFromNow <= seconds) {
      exchangeIdentityCredentials(context, exchangeCallback);
      condition.block();
    }
  }

  @VisibleForTesting
  void notifyRefreshFailure(int error) {
    // Passes sessionExpected false, so the device-session flag is untouched. Errors other than
    // network or server errors still set the reauthorization marker and disable the account for
    // each waiting callback.
    refreshInProgress.set(false);
    PhoenixAnalytics.getInstance().logEvent("phnx_refresh_token_failure", ErrorMapper.buildErrorMap(null, error));

    synchronized (refreshCallbacks) {
      for (OnRefreshTokenResponse currentCallback : refreshCallbacks) {
        handleRefreshError(error, currentCallback, false);
      }
      refreshCallbacks.clear();
    }
  }

  @VisibleForTesting
  void handleRefreshError(int error, OnRefreshTokenResponse callback, boolean sessionExpected) {
    if (error != OnGetTokenResponse.NETWORK_ERROR && error != OnGetTokenResponse.SERVER_ERROR) {
      updateReauthorizeState(false);
      if (sessionExpected) {
        setDeviceSessionValid(false);
      }
    }
    callback.onError(error);
  }
}
