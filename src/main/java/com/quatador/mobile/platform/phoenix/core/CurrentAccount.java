/*
 * Keeps the current account's username in the app's private shared preferences and pushes each
 * change to the privacy SDK and to a shared cookie provider. get returns the stored name only
 * while AuthManager can still find an account for it. set first hands the name to the privacy SDK.
 * It then either clears the preference and the ids held by the cookie provider, or, for a known
 * account, stores the name and gives its GUID, session id and cookies to the cookie provider. Both
 * public methods are synchronized on the class, so reads and writes do not interleave.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;

import java.net.HttpCookie;

public class CurrentAccount {
    /**
     * Created lazily in set; clearAccount and persistAccount use it without a null check and rely
     * on set having created it.
     */
    private static BCookieProvider cookieProvider;

    private CurrentAccount() {
        // empty constructor
    }

    /**
     * get current account stored in shared preference
     *
     * @return username of current account
     */
    @Nullable
    public synchronized static String get(@NonNull Context context) {
        // The preferences file is named after the app's package.
        String username = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(IAuthManager.KEY_USERNAME, null);
        if (username == null) {
            return null;
        }
        // A stored name whose account no longer exists yields null, but it stays in preferences.
        return ((AuthManager) AuthManager.getInstance(context)).findAccountByUsername(username) == null ? null : username;
    }

    /**
     * Set username of current account, and store it in shared preference.
     *
     * @param context  Application context
     * @param username Username to be stored to shared preference. Two separate behaviors for saving username
     *                 1) If username is null or empty String, the username is removed from shared preference.
     *                 2) Otherwise, the username is committed to shared preference
     */
    public synchronized static void set(@NonNull Context context, @Nullable String username) {
        PhoenixUtils.PhoenixLogger.logError("Phoenix-ACookie", "Propagate current account: " + username + " to Privacy SDK");
        // Runs before the null or empty check, so clearing the account also clears the privacy
        // SDK's current account.
        propagateToPrivacySdk(context, username);
        if (cookieProvider == null) {
            cookieProvider = BCookieProviderFactory.getDefault(context);
        }
        // null and "" both count as clearing.
        if (username == null || username.isEmpty()) {
            clearAccount(context);
        } else {
            persistAccount(context, username);
        }
    }

    private static void clearAccount(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().remove(IAuthManager.KEY_USERNAME).apply();

        // The domain check picks which id setter is used, and clearAccount and persistAccount make
        // the same choice.
        if (PhoenixUtils.isYahooDomain(context)) {
            cookieProvider.setGuidWitheSid("", "", null);
        } else {
            cookieProvider.setGuidWithElsid("", "", null);
        }
    }

    private static void persistAccount(Context context, String username) {
        IAccount account = AuthManager.getInstance(context).getAccount(username);
        // For an unknown username nothing is stored and the cookie provider keeps its old values,
        // although set has already updated the privacy SDK.
        if (account == null) {
            return;
        }

        // Set current account to shared preference
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(IAuthManager.KEY_USERNAME, username).apply();
        // update cookie provider (ACookie)
        if (PhoenixUtils.isYahooDomain(context)) {
            cookieProvider.setGuidWitheSid(account.getGUID(), account.getEsid(), null);
            HttpCookie b = null;
            HttpCookie ao = null;
            // If several cookies share a name, the last one in the list is used.
            for (HttpCookie cookie : account.getCookies()) {
                if (cookie.getName().equals("B")) {
                    b = cookie;
                }
                if (cookie.getName().equals("AO")) {
                    ao = cookie;
                }
            }
            // Cookies are pushed only when both B and AO exist; otherwise only the GUID and eSid
            // are updated.
            if (b != null && ao != null) {
                cookieProvider.setCookies(b, ao, null);
            }
        } else {
            cookieProvider.setGuidWithElsid(account.getGUID(), account.getElsid(), null);
        }
    }

    private static void propagateToPrivacySdk(@NonNull Context context, String currentUsername) {
        IPrivacyTrapsManager manager = PrivacyTrapsManager.with(context);

        // TextUtils.isEmpty treats null and "" the same way, matching the check in set.
        if (TextUtils.isEmpty(currentUsername)) {
            manager.setCurrentAccount(null);
        } else {
            IAuthManager authManager = AuthManager.getInstance(context);
            IAccount account = authManager.getAccount(currentUsername);

            // Casts to the concrete AuthManager to reach its trap retriever.
            manager.setCurrentAccount(((AuthManager)authManager).getTrapRetriever().toPrivacyAccount(account));
        }
    }
}
