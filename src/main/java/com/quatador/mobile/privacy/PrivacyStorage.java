package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central class that handles all shared preferences set and get.
 */
class PrivacyStorage {
    /**
     * All keys live in one private preferences file. Per-account keys have the form
     * "<accountKey>_<suffix>".
     */
    private static final String CONSENT_RECORD_KEY = "consent_record";
    /**
     * 24 hours, i.e. 86400 seconds.
     */
    static final long defaultExpirySeconds = TimeUnit.HOURS.toSeconds(24);

    /**
     * 10 days, i.e. 864000000 ms. This is the cap applied by setGucRecheckTimestamp.
     */
    @VisibleForTesting static final long recheckIntervalMillis = TimeUnit.DAYS.toMillis(10);

    private static final String TRAP_URI_KEY = "trap_uri";

    private static final String GUC_COOKIE_KEY = "guc_cookie";
    private static final String GUC_COOKIE_RECHECK_KEY = "guccookie_recheck_timestamp";
    private static final String TRAP_URI_RECHECK_KEY = "trap_uri_recheck_timestamp";

    /**
     * A null account and an account with an empty GUID both map to "device", so they share every
     * per-account entry.
     */
    static String getAccountKey(IPrivacyAccount account) {
        if (account == null || TextUtils.isEmpty(account.getGUID())) {
            return "device";
        }
        return account.getGUID();
    }

    /**
     * apply writes to disk asynchronously. Reads in the same process see the new value at once.
     */
    private static void putLong(@NonNull Context context, @NonNull String key, long value) {
        final SharedPreferences.Editor prefs =
                getPrefs(context).edit();
        prefs.putLong(key, value);
        prefs.apply();
    }

    private static void putString(@NonNull Context context, @NonNull String key, @NonNull String value) {
        final SharedPreferences.Editor prefs =
                getPrefs(context).edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    private static String getString(@NonNull Context context, @NonNull String key, @Nullable String theDefault) {
        return getPrefs(context).getString(key, theDefault);
    }

    private static long getLong(@NonNull Context context, @NonNull String key, long theDefault) {
        return getPrefs(context).getLong(key, theDefault);
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     */
    @Nullable
    static String getGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getGucCookie(context, account, null);
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     */
    @Nullable
    static String getGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String theDefault) {
        return getString(context, buildKey(getAccountKey(account), GUC_COOKIE_KEY),
                theDefault);
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     */
    static void setGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account, String value) {
        putString(context, buildKey(getAccountKey(account), GUC_COOKIE_KEY), value);
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     */
    static boolean shouldRecheckGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account) {
        // With no cookie there is nothing to recheck. The consent record is not expired on this
        // path.
        if (TextUtils.isEmpty(PrivacyStorage.getGucCookie(context, account))) {
            return false;
        }
        // This runs before the timestamp read, so a stale record is removed even when it alone
        // decides the result.
        final boolean expired = expireConsentRecordIfStale(context, account);
        // A missing recheck timestamp reads as 0, which makes a stored cookie due at once.
        return expired || (System.currentTimeMillis() >=
                PrivacyStorage.getGucRecheckTimestamp(context, account));
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     */
    static long getGucRecheckTimestamp(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getLong(context, buildKey(getAccountKey(account), GUC_COOKIE_RECHECK_KEY), 0);
    }

    static void clearGucRecheckTimestamp(@NonNull Context context, @NonNull String accountKey) {
        removePreference(context, buildKey(accountKey, GUC_COOKIE_RECHECK_KEY));
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     * @param timestamp Re-check after at most 10 days.
     */
    static void setGucRecheckTimestamp(@NonNull Context context, @Nullable IPrivacyAccount account, final long timestamp) {
        // set API duration cap for re-check
        // The SDK should recheck a maximum of 10 days.
        long maxRecheckTimestamp = System.currentTimeMillis() + recheckIntervalMillis;
        // Example: now = 1000 ms and timestamp = 10^12 gives 1000 + 864000000. Earlier timestamps
        // are kept as given.
        long newTimestamp = timestamp > maxRecheckTimestamp ? maxRecheckTimestamp : timestamp;
        putLong(context, buildKey(getAccountKey(account), GUC_COOKIE_RECHECK_KEY),
                newTimestamp);
    }

    @VisibleForTesting
    static void removePreference(@NonNull Context context, @NonNull String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * @param accountKey The account key.
     */
    static void clearGucCookie(@NonNull Context context, @NonNull String accountKey) {
        removePreference(context, buildKey(accountKey, GUC_COOKIE_KEY));
    }

    /**
     * Clear cached consent record associated with an account identifier.
     *
     * @param context    The application context.
     * @param accountKey The account key.
     */
    static void clearConsentRecord(@NonNull Context context, @NonNull String accountKey) {
        removePreference(context, buildKey(accountKey, CONSENT_RECORD_KEY));
    }

    /**
     * Clear cached consent timestamps associated with an account identifier.
     *
     * @param context    The application context.
     * @param accountKey The account key.
     */
    static void clearConsentTimestamps(@NonNull Context context, @NonNull String accountKey) {
        // Removes both timestamps. The record itself is cleared separately by clearConsentRecord.
        removePreference(context, buildKey(accountKey, CONSENT_RECORD_KEY_RECHECK_TIMESTAMP));
        removePreference(context, buildKey(accountKey, CONSENT_RECORD_EXPIRY_TIMESTAMP));
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     * @param timestamp The time after which the trap URI is re-checked.
     */
    static void setTrapUriRecheckTimestamp(@NonNull Context context, @Nullable IPrivacyAccount account, final long timestamp) {
        // Stored as given, without the cap applied to the GUC recheck timestamp.
        putLong(context, buildKey(getAccountKey(account), TRAP_URI_RECHECK_KEY), timestamp);
    }

    /**
     * @param account The account, can be null for GUID-less API calls.
     */
    static long getTrapUriRecheckTimestamp(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getLong(context, buildKey(getAccountKey(account), TRAP_URI_RECHECK_KEY), 0);
    }

    /**
     * @param accountKey The account key.
     */
    static void clearTrapUriRecheckTimestamp(@NonNull Context context, @NonNull String accountKey) {
        removePreference(context, buildKey(accountKey, TRAP_URI_RECHECK_KEY));
    }

    static boolean hasConsentRecord(@NonNull Context context, IPrivacyAccount account) {
        // there is cached consent record for the account, and not expired
        final Map<String, String> consentRecord = getValidConsentRecord(context, account);
        return consentRecord != null && !consentRecord.isEmpty();
    }

    @VisibleForTesting static String buildKey(@NonNull String key, @NonNull String suffix) {
        // Example: buildKey("device", "trap_uri") gives "device_trap_uri".
        return key + "_" + suffix;
    }

    /**
     * Stores the trap uri of the account and maps the trap uri back to the account.
     */
    static void setTrapUri(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String trapUri) {
        putString(context, buildKey(getAccountKey(account), TRAP_URI_KEY), trapUri);
        // Reverse mapping from trap uri to account key, used when removing the trap uri entry.
        putString(context, trapUri, getAccountKey(account));
    }

    static boolean removeTrapUriEntry(@NonNull Context context, @Nullable Uri trapUri) {
        if (trapUri == null) {
            return false;
        }
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String accountKey = prefs.getString(trapUri.toString(), null);
        prefsEditor.remove(trapUri.toString());
        // These literals equal buildKey with TRAP_URI_KEY and TRAP_URI_RECHECK_KEY. They must stay
        // in step.
        prefsEditor.remove(accountKey + "_trap_uri");
        prefsEditor.remove(accountKey + "_trap_uri_recheck_timestamp");
        // One editor, so all three removals are applied together.
        prefsEditor.apply();
        PrivacyLog.EventBuilder eventBuilder = PrivacyLog.newEventBuilder();
        eventBuilder.setTrapUri(trapUri);
        eventBuilder.setGuid(accountKey);
        eventBuilder.logEvent(context, PrivacyLog.CLEAR_CACHED_TRAP);
        // Returns true for any non-null URI, whether or not an entry existed.
        return true;
    }

    static void setCurrentUser(@NonNull Context context, @Nullable IPrivacyAccount account) {
        // A single global key, not prefixed by an account key.
        putString(context, "current_user", getAccountKey(account));
    }

    /**
     * Clear cached trap uri related to the specified account.
     *
     * @param accountKey The account key.
     */
    static void clearTrapUri(@NonNull Context context, @NonNull String accountKey) {
        removePreference(context, buildKey(accountKey, TRAP_URI_KEY));
    }

    @Nullable
    static String getTrapUri(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getString(context, buildKey(getAccountKey(account), TRAP_URI_KEY),
                null);
    }

    private static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * Saves the consent record of a fetch result if it differs from the cached one.
     *
     * @param account The account, can be null for GUID-less API calls.
     * @param trapsResult the fetched traps result.
     * @return True if record changed.
     */
    static synchronized boolean saveConsentRecord(@NonNull Context context,
                                                  @Nullable IPrivacyAccount account,
                                                  @NonNull PrivacyTrapsManager.ConsentRecordData trapsResult) {
        // Synchronized on the class together with parseConsentRecord, so a parse does not
        // interleave with the compare-then-write.
        boolean changed = consentRecordChanged(context, account, trapsResult.consentRecord);
        if (changed) {
            putString(context, buildKey(getAccountKey(account), CONSENT_RECORD_KEY),
                    trapsResult.consentRecord.toString());
        }
        return changed;
    }

    /**
     * Parse the saved consent record and return it.
     *
     * @param account The account, can be null for GUID-less API calls.
     * @return The saved consent record or an empty Map.
     */
    @Nullable
    @VisibleForTesting
    static synchronized Map<String, String> parseConsentRecord(@NonNull Context context,
                                                               @Nullable IPrivacyAccount account) {
        // Returns an empty map, not null, when the stored text does not parse. The default for a
        // missing record also ends in the catch block and sends telemetry.
        Map<String, String> consentRecordMap = new HashMap<>();
        String consentRecordString = getString(context, buildKey(getAccountKey(account), CONSENT_RECORD_KEY), "");
        try {
            JSONObject json = new JSONObject(consentRecordString);
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = (String) json.get(key);
                consentRecordMap.put(key, value);
            }
        } catch (JSONException e) {
            PrivacyLog.EventBuilder eventBuilder = PrivacyLog.newEventBuilder();
            eventBuilder.setGuid(getAccountKey(account));
            eventBuilder.setResponse(consentRecordString);
            eventBuilder.sendTelemetry(PrivacyLog.CACHED_CONSENT_RECORD_ERROR);
        }

        return consentRecordMap;
    }

    /**
     * Check if there is some saved consent record.
     *
     * @param account The account, can be null for GUID-less API calls.
     * @return The saved consent record.
     */
    @Nullable
    static Map<String, String> getValidConsentRecord(final @NonNull Context context,
                                                     final @Nullable IPrivacyAccount account) {
        // If the consent is expired, we want to remove the corresponding entry from the preferences.
        if (expireConsentRecordIfStale(context, account)) {
            // Null means the record was stale and has just been removed. Callers treat null and
            // empty alike.
            return null;
        } else {
            return parseConsentRecord(context, account);
        }
    }

    /**
     * Checks if the cached consent is expired. If expired, remove the entry from the preferences
     *
     * @param context The application context.
     * @param account The account, can be null for GUID-less API calls.
     * @return True if record expired.
     */
    static boolean expireConsentRecordIfStale(@NonNull Context context, @Nullable IPrivacyAccount account) {
        long currentTime = System.currentTimeMillis();
        // A missing expiry reads as 0, so a record without an expiry timestamp is stale at once.
        long consentRecordExpiryTime = getPrefs(context).getLong(buildKey(getAccountKey(account), CONSENT_RECORD_EXPIRY_TIMESTAMP), 0);
        if (currentTime >= consentRecordExpiryTime) {
            final SharedPreferences.Editor prefs =
                    getPrefs(context).edit();
            // Only the record is removed. Its timestamps stay until they are cleared or saved
            // again.
            prefs.remove(buildKey(getAccountKey(account), CONSENT_RECORD_KEY));
            prefs.apply();
            PrivacyLog.EventBuilder builder = PrivacyLog.newEventBuilder();
            builder.setGuid(getAccountKey(account));
            builder.logEvent(context, PrivacyLog.CACHED_CONSENT_RECORD_EXPIRED);
            return true;
        }
        return false;
    }

    /**
     * Check if the saved record is JurisdictionGDPR
     *
     * @param account The account, can be null for GUID-less API calls.
     * @return True if the saved record marks a GDPR jurisdiction.
     */
    static boolean isGdprJurisdiction(@NonNull Context context, @Nullable IPrivacyAccount account) {
        final Map<String, String> consentRecord = getValidConsentRecord(context, account);
        if (consentRecord == null || consentRecord.isEmpty()) {
            return false;
        }
        if (consentRecord.containsKey(ResponseConstants.PARAMETER_IS_GDPR_JURISDICTION)) {
            final String isGdprJurisdiction = consentRecord.get(ResponseConstants.PARAMETER_IS_GDPR_JURISDICTION);
            // Only "true", in any letter case, counts. Any other value gives false.
            return isGdprJurisdiction.equalsIgnoreCase("true");
        }
        return false;
    }

    static long computeExpiryTimestamp() {
        // The result is in seconds. Example: 1000000 ms gives 1000 + 86400 = 87400.
        long currentSecs = System.currentTimeMillis() / 1000L;
        return currentSecs + defaultExpirySeconds;
    }

    private static final String CONSENT_RECORD_EXPIRY_TIMESTAMP = "consentRecordExpiryTimestamp";
    private static final String CONSENT_RECORD_KEY_RECHECK_TIMESTAMP = "consentRecordRecheckTimestamp";

    private static boolean consentRecordChanged(@NonNull Context context,
                                                @Nullable IPrivacyAccount account,
                                                @NonNull JSONObject consentRecord) {
        String cached = getString(context, buildKey(getAccountKey(account), CONSENT_RECORD_KEY), "");
        boolean result;
        try {
            // A cached record that is missing or does not parse counts as changed, so the first
            // save always writes.
            JSONObject cachedConsentRecord = new JSONObject(cached);
            result = !PrivacyUtils.jsonEquals(cachedConsentRecord, consentRecord);
        } catch (JSONException e) {
            result = true;
        }

        return result;
    }

    /**
     * Saves the recheckTime and the hardrejection time to the storage
     *
     * @param context the context
     * @param account The account, can be null for GUID-less API calls.
     * @param times   values representing recheckTime and the hardrejection time
     */
    static void saveConsentTimestamps(@NonNull Context context,
                                      @Nullable IPrivacyAccount account,
                                      @NonNull PrivacyTrapsManager.CacheControl times) {
        // Each putLong uses its own editor, so the two values are applied separately.
        putLong(context, buildKey(getAccountKey(account), CONSENT_RECORD_KEY_RECHECK_TIMESTAMP), times.recheckTimeMillis);
        putLong(context, buildKey(getAccountKey(account), CONSENT_RECORD_EXPIRY_TIMESTAMP), times.expiryTimeMillis);
    }

    static long getConsentRecheckTimestamp(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getPrefs(context).getLong(buildKey(getAccountKey(account), CONSENT_RECORD_KEY_RECHECK_TIMESTAMP), 0);
    }

    static String getCurrentUser(@NonNull Context context) {
        // Defaults to "device", matching getAccountKey for accounts without a GUID.
        return getString(context, "current_user", "device");
    }

    static void setGpaid(@NonNull Context context, @NonNull String gpaid) {
        putString(context, "gpaid", gpaid);
    }

    static String getGpaid(@NonNull Context context) {
        // Returns "" when nothing has been stored.
        return getString(context, "gpaid", "");
    }
}
