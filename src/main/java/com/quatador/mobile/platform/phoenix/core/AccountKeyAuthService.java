/*
 * Handles background work for account-key auth notifications: onHandleWork reads the guid and
 * action from the intent, and all later account lookups depend on that guid. For the yes and no
 * actions it dismisses the account's notification and POSTs to the action path; on a 401 or 403 it
 * refreshes tokens and tries once more. For the ack action it POSTs notification stats to the ack
 * path. The guid and path fields are set in onHandleWork and must be in place before any other
 * method runs, since getCurrentAccount and showNotification read them.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.quatador.mobile.analytics.OathAnalyticsUtils;
import com.yahoo.mobile.client.share.util.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service class that handles auth requests from api and sends back to api based on user input.
 */
public class AccountKeyAuthService extends JobIntentService {

    protected static final String TAG = "AccountKeyAuthService";

    private String path;

    @VisibleForTesting
    String guid;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void enqueueWork(Context context, Intent work) {
        // Work is enqueued under the fixed job ID 1000; JobIntentService expects the same ID for
        // every enqueue of this class.
        enqueueWork(context, AccountKeyAuthService.class, 1000, work);
    }

    @VisibleForTesting
    void sendAckToPath(@Nullable final String ackPath, final boolean isExpired) {
        sendToPath(ackPath, isExpired);
    }

    /**
     * Quietly does nothing when the path is empty or the guid matches no account. Stats are
     * cleared only after postJson returns; an HttpConnectionException is recorded on the stats
     * object instead.
     */
    private void sendToPath(@Nullable String pathToSendRespTo, boolean isExpired) {
        if (TextUtils.isEmpty(pathToSendRespTo)) {
            return;
        }
        final AccountSession account = getCurrentAccount();
        if (account == null) {
            return;
        }
        final AuthNotificationStats stats = new AuthNotificationStats(getApplicationContext(), guid,
                buildTrackerParams(isExpired, getApplicationContext()));
        final String url = buildAuthUrl(pathToSendRespTo);
        try {
            AccountNetworkAPI.getInstance(getApplicationContext())
                    .postJson(getApplicationContext(), url, buildAuthHeaders(account),stats.serializeStats());
            // clear stats as they have been sent successfully.
            stats.clearStats();
        } catch (HttpConnectionException exception) {
            stats.recordFailure(exception);
        }
    }
    private String buildAuthUrl(final String pathToSendRespTo) {
        final Uri origUri = Uri.parse(pathToSendRespTo);
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(AuthConfig.fromContext(getApplicationContext()).getHost())
                .appendEncodedPath(Uri.parse(pathToSendRespTo).getEncodedPath())
                .encodedQuery(origUri.getQuery());
        final BaseUriBuilder uriBuilder = new BaseUriBuilder(builder);
        return uriBuilder.initBuilder(getApplicationContext()).build().toString();
    }

    @VisibleForTesting
    void handleYesNoPath(final String path) {
        if (!Util.isEmpty(path)) {
            // The first attempt passes refreshRetry true, which allows one token refresh and retry
            // on an auth error.
            requestYesNoPath(path, true);
        } else {
            PhoenixUtils.PhoenixLogger.logInfo(TAG, "Missing yesNoPath");
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        // The action read above is checked here; with no action, no extras are read.
        if (intent.getAction() == null) {
            PhoenixUtils.PhoenixLogger.logInfo(TAG, "Missing action in intent");
            return;
        }

        // Stored in a field because getCurrentAccount and showNotification read it later; an empty
        // guid stops all handling.
        guid = intent.getStringExtra("guid");
        if (Util.isEmpty(guid)) {
            PhoenixUtils.PhoenixLogger.logInfo(TAG, "Missing guid");
            return;
        }

        // Both actions take the same branch and the action string is never sent; the server call
        // differs only by the actionPath extra. The path extra is kept for the intent that
        // showNotification builds.
        if ("com.yahoo.android.account.auth.yes".equals(action) || "com.yahoo.android.account.auth.no"
                .equals(action)) {
            path = intent.getStringExtra("path");
            final AccountSession account = getCurrentAccount();
            if (account == null) {
                return;
            }
            //Note:  This service does not have a visible UI.  Dismiss any login notification associated with correctly-signed in user
            AuthNotificationUtils.cancelNotification(getApplicationContext(), account.getGUID());
            String actionPath = intent.getStringExtra("actionPath");
            handleYesNoPath(actionPath);
        } else if ("com.yahoo.android.account.auth.ack".equals(action)) {
            String ackPath = intent.getStringExtra("ackPath");
            boolean isExpired = intent.getBooleanExtra("isExpired", false);
            sendAckToPath(ackPath, isExpired);
        }
    }

    /**
     * This method attempts to refresh tokens that may have expired.
     * <p>
     * Called when requestYesNoPath() fails with an auth error; refreshes tokens and retries on
     * success or shows error notification on failure
     */
    void refreshAndRetry(final String myYesNoPath) {
        // The retry passes refreshRetry false, so a second auth error shows the error notification
        // instead of refreshing again.
        final AccountSession account = getCurrentAccount();
        if (account == null) {
            return;
        }
        account.exchangeIdentityCredentials(getApplicationContext(), new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                requestYesNoPath(myYesNoPath, false);
            }

            @Override
            public void onError(int errorCode) {
                showNotification(getResources().getString(R.string.phoenix_try_again_error));
            }
        });
    }

    @NonNull
    private Map<String, String> buildAuthHeaders(final AccountSession account) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + account.getIdentityAccessToken());
        return headers;
    }

    /**
     * Makes a POST call to the given yes/no path.
     * <p>
     * If the response carries an error, an error notification is shown.
     *
     * @param refreshRetry - if true and we hit an auth error 403 or 401,  refresh tokens and retry
     */
    @VisibleForTesting
    void requestYesNoPath(final String myYesNoPath, final boolean refreshRetry) {
        final AccountSession account = getCurrentAccount();
        if (account == null) {
            return;
        }
        // Runs before buildAuthHeaders reads the access token, so the header carries whatever
        // token this call leaves on the account.
        account.awaitRefreshIfExpiresWithin(getApplicationContext(), 0);
        final Uri.Builder builder = new Uri.Builder();
        // Unlike buildAuthUrl, the query of myYesNoPath is dropped; only its encoded path goes
        // onto the configured host.
        builder.scheme("https")
                .authority(AuthConfig.fromContext(getApplicationContext()).getHost())
                .appendEncodedPath(Uri.parse(myYesNoPath).getEncodedPath());
        final BaseUriBuilder uriBuilder = new BaseUriBuilder(builder);
        String url = uriBuilder.initBuilder(getApplicationContext()).build().toString();
        // The request body is an empty JSON object, "{}".
        final JSONObject params = new JSONObject();
        String httpResponse;
        ErrorResponse errorResponse;
        try {
            httpResponse = AccountNetworkAPI.getInstance(getApplicationContext())
                    .postJson(getApplicationContext(), url,  buildAuthHeaders(account), params.toString());
            errorResponse = ErrorResponse.parseErrorResponse(httpResponse);
        } catch (final HttpConnectionException exception) {
            // Only a 401 or 403 on the first attempt leads to refreshAndRetry; any other failure
            // code, or any failure on the retry, shows the try-again notification.
            if (refreshRetry && (exception.getRespCode() == HttpURLConnection.HTTP_FORBIDDEN || exception.getRespCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                refreshAndRetry(myYesNoPath);
            } else {
                showNotification(getResources().getString(R.string.phoenix_try_again_error));
            }
            return;
        }

        // A response counts as success when it has no parseable error or its error field is empty.
        if (errorResponse == null || TextUtils.isEmpty(errorResponse.getError())) {
            return;
        }
        showNotification(getResources().getString(R.string.phoenix_try_again_error));
    }

    /**
     * Captures the conditions at send time: expired flag, network type, whether notifications are
     * on, and the current time in milliseconds.
     */
    AuthNotificationStats.StatsEntry buildTrackerParams(boolean isExpired, final Context context) {
        final AuthNotificationStats.StatsEntry tracker = new AuthNotificationStats.StatsEntry();
        tracker.setExpired(isExpired);
        tracker.setNetwork(OathAnalyticsUtils.getNetworkType(context));
        tracker.setNotif(UiUtils.areNotificationsEnabled(context));
        tracker.setTimestamp(System.currentTimeMillis());

        // Check and record the notification priority for android O+ devices.
        // Records the channel specific importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && AuthNotificationUtils.hasNotificationChannel(context)) {
            tracker.setNotifPriority(AuthNotificationUtils.getChannelImportance(context));
        }
        return tracker;
    }

    /**
     * The parameter is the message text handed to AuthNotificationFactory. The notification opens
     * AccountKeyNotificationActivity with the stored path, in a new, cleared task.
     */
    void showNotification(final String action) {
        final Intent intent = new Intent(this, AccountKeyNotificationActivity.class);
        final AccountSession mIAccount = getCurrentAccount();
        if (mIAccount == null) {
            return;
        }
        intent.putExtra("userName", mIAccount.getUserName());
        intent.putExtra("channel", "push");
        intent.putExtra("path", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final NotificationCompat.Builder authNotificationBuilder = AuthNotificationFactory.buildNotification(this, intent, guid, action);

        // The ID comes from the guid, so every notification raised for one guid uses the same ID.
        int notifID = AuthNotificationUtils.getNotificationId(guid);
        String imageUri = mIAccount.getImageUri();
        AuthNotificationUtils.showAuthNotification(getApplicationContext(), notifID, imageUri, authNotificationBuilder);
    }

    /**
     * Returns a handle on the current account.
     */
    private AccountSession getCurrentAccount() {
        // Looks up by the guid field; a null or unknown guid gives null, and each caller then
        // returns early.
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
        return (AccountSession) authManager.getAccountByGuid(guid);
    }
}
