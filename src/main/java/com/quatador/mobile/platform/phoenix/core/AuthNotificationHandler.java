/*
 * Entry point for auth push payloads. handleNotification reads the action field. clearNotification
 * cancels the account's notification and its pending state, updateUserProfile triggers a profile
 * refresh, and any other action is parsed as an AuthNotificationInfo. processNotification
 * acknowledges the push, then stops if it has expired or is silent. Otherwise it records the push
 * as pending on an active account and either opens AccountKeyNotificationActivity directly or
 * posts a system notification. A static main-thread Handler and a task map keyed by guid, shared
 * by all instances, schedule a DelayedSessionClear for the expiry time.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;

import com.yahoo.mobile.client.share.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles auth push notifications and silent pushes that clear a pending notification
 * or refresh the user profile.
 */
class AuthNotificationHandler {

    private Context context;

    /**
     * Holds the latest DelayedSessionClear for each guid, so a newer push for the same account can
     * remove the older timer. Access is synchronized on this map, and that lock also guards the
     * lazy creation of sDelayedTaskHandler.
     */
    private static final Map<String, Runnable> sDelayedTasks = new HashMap<>();
    private static Handler sDelayedTaskHandler;

    AuthNotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Runs when a notification reaches its expiry time. It cancels the system notification and
     * clears the account's pending notification, the same effect as a clearNotification push.
     */
    static class DelayedSessionClear implements Runnable {
        private final String guid;
        private Context context;

        DelayedSessionClear(Context context, String guid) {
            this.guid = guid;
            this.context = context;
        }

        @Override
        public void run() {
            AuthNotificationUtils.cancelNotification(context, guid);
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            AccountSession accountSession = (AccountSession) authManager.getAccountByGuid(guid);
            if (accountSession != null) {
                accountSession.clearAccountPendingNotif();
            }
        }
    }

    /**
     * Returns null when the payload has no action key, which sends it down the default
     * AuthNotificationInfo path.
     */
    private String getAction(JSONObject notification) {
        String action = null;
        try {
            action = notification.getString("action");
        } catch (JSONException e) {
            // no action found
        }

        return action;
    }

    void handleNotification(JSONObject notification) {

        if (notification == null) {
            return;
        }

        try {
            String action = getAction(notification);
            if ("clearNotification".equals(action)) {
                handleClearNotification(notification);
            } else if ("updateUserProfile".equals(action)) {
                handleUpdateUserProfile(notification);
            } else {
                // The payload is turned back into a string because parse takes text. A
                // JSONException from parsing reaches the catch below, and the push is only logged.
                AuthNotificationInfo notificationInfo = AuthNotificationInfo.parse(notification.toString());
                processNotification(notificationInfo);
            }
        } catch (JSONException e) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationHandler", "Exception thrown while parsing Auth notification");
        }
    }

    @VisibleForTesting
    void handleClearNotification(JSONObject notification) {
        SilentPushWithGUIDNotificationInfo clearNotificationInfo;
        try {
            clearNotificationInfo = SilentPushWithGUIDNotificationInfo.fromJsonObject(notification);
            AuthNotificationUtils.cancelNotification(context, clearNotificationInfo.getGuid());
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            AccountSession accountSession = (AccountSession) authManager.getAccountByGuid(clearNotificationInfo.getGuid());
            if (accountSession != null) {
                accountSession.clearAccountPendingNotif();
            }
        } catch (JSONException e) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationHandler", "Exception thrown while parsing clear session notification :" + e.getMessage());
        }
    }

    @VisibleForTesting
    void handleUpdateUserProfile(JSONObject notification) {
        SilentPushWithGUIDNotificationInfo fetchUserProfileNotificationInfo;
        try {
            fetchUserProfileNotificationInfo = SilentPushWithGUIDNotificationInfo.fromJsonObject(notification);
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            AccountSession account = (AccountSession) authManager.getAccountByGuid(fetchUserProfileNotificationInfo.getGuid());
            // The profile is fetched only for an active account that has an access token and a
            // non-empty identity access token; in every other case the push is ignored.
            if (account != null && account.hasAccessToken() && account.isActive() &&
                    !TextUtils.isEmpty(account.getIdentityAccessToken())) {
                account.fetchUserProfile(context, null);
            }
        } catch (JSONException e) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationHandler", "Exception thrown while parsing fetch user profile :" + e.getMessage());
        }

    }

    /**
     * Does nothing for an unknown or inactive account. The pending notification is saved on the
     * session before any UI is shown. The expiry timer is posted last, whichever branch ran.
     */
    @VisibleForTesting
    void showAuthNotification(AuthNotificationInfo authNotificationInfo) {
        String guid = authNotificationInfo.getGuid();
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        AccountSession accountSession = (AccountSession) authManager.getAccountByGuid(guid);
        if (accountSession == null || !accountSession.isActive()) {
            return;
        }

        accountSession.setAccountPendingNotif(authNotificationInfo.toString());
        // Construct the intent for the notification's click action and the auth URL.
        Intent activityIntent = new Intent(context, AccountKeyNotificationActivity.class);
        activityIntent.putExtra("userName", accountSession.getUserName());
        activityIntent.putExtra("channel", "push");
        if (!Util.isEmpty(authNotificationInfo.getPath())) {
            activityIntent.putExtra("path", authNotificationInfo.getPath());
        }
        // With partial screen enabled, the activity starts at once from the tracked current
        // activity; when none is tracked, startAuthActivity falls back to posting a notification.
        if (AuthNotificationUtils.isPartialScreenEnabled(context)) {
            activityIntent.putExtra("show_partial_screen",
                    AuthNotificationUtils.isPartialScreenType(authNotificationInfo.getDisplayType()));
            startAuthActivity(authManager.getActivityTracker().getActivity(), activityIntent, guid,
                    authNotificationInfo);
        } else {
            postNotification(activityIntent, guid, authNotificationInfo);
        }
        //Set the remaining notification timeout to cancel the notification
        postDelayedTask(new DelayedSessionClear(context, guid),
                AuthNotificationUtils.getRemainingMillis(authNotificationInfo.getExpiryTime()));
    }

    /**
     * The acknowledgement is queued before the expiry check, so expired pushes are still
     * acknowledged, and silent pushes are acknowledged but never shown. Example: an expiry time in
     * the past makes getRemainingMillis return 0, so isExpired is true and processing stops right
     * after the ack.
     */
    @VisibleForTesting
    void processNotification(AuthNotificationInfo authNotificationInfo) {
        boolean isExpired = AuthNotificationUtils.isExpired(authNotificationInfo.getExpiryTime());
        enqueueAckWork(authNotificationInfo, isExpired);
        if (isExpired) {
            return;
        }
        if (!authNotificationInfo.isSilent()) {
            showAuthNotification(authNotificationInfo);
        }
    }

    @SuppressLint("NewApi")
    @VisibleForTesting
    void enqueueAckWork(AuthNotificationInfo authNotificationInfo, boolean isExpired) {
        // No acknowledgement is queued when the payload has no ack path.
        if (!Util.isEmpty(authNotificationInfo.getAck())) {
            AccountKeyAuthService.enqueueWork(context,
                    AuthNotificationFactory.createAckIntent(context, authNotificationInfo.getGuid(),
                            authNotificationInfo.getAck(), isExpired));
        }
    }


    /**
     * appContext is the tracked activity and may be null; in that case the auth prompt becomes a
     * system notification instead.
     */
    void startAuthActivity(Context appContext, Intent activityIntent, String guid, AuthNotificationInfo authNotificationInfo) {
        if (appContext != null) {
            appContext.startActivity(activityIntent);
        } else {
            postNotification(activityIntent, guid, authNotificationInfo);
        }
    }

    /**
     * The Handler is created lazily on the main looper of the first caller's context and is then
     * reused by every instance. For a DelayedSessionClear, any earlier task stored for the same
     * guid is removed before the new one is posted, so only the newest timer for an account fires.
     * Other runnables are simply posted. Example: a second push for a guid whose first timer is
     * still pending removes that first timer.
     */
    @VisibleForTesting
    void postDelayedTask(final Runnable task, long delay) {
        synchronized (sDelayedTasks) {
            if (sDelayedTaskHandler == null) {
                sDelayedTaskHandler = new Handler(context.getMainLooper());
            }
            Handler handler = sDelayedTaskHandler;
            if (task instanceof DelayedSessionClear) {
                Runnable previous = sDelayedTasks.put(((DelayedSessionClear) task).guid, task);
                if (previous != null) {
                    handler.removeCallbacks(previous);
                }
            }
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Yes and No buttons are added only when both V3 paths are present, with No added first. The
     * notification is shown only if the account still exists, and the account's image URI supplies
     * the large icon.
     */
    private void postNotification(Intent activityIntent, String guid, AuthNotificationInfo authNotificationInfo) {
        NotificationCompat.Builder builder = AuthNotificationFactory.buildNotification(context,
                activityIntent,  guid, authNotificationInfo.getAlert());

        PendingIntent yesActionPendingIntent = null;
        PendingIntent noActionPendingIntent = null;

        if (!Util.isEmpty(authNotificationInfo.getYesV3Path()) && !Util.isEmpty(authNotificationInfo.getNoV3Path())) {
            yesActionPendingIntent = AuthNotificationFactory.createActionIntent(context,
                    "com.yahoo.android.account.auth.yes", authNotificationInfo);
            noActionPendingIntent = AuthNotificationFactory.createActionIntent(context,
                    "com.yahoo.android.account.auth.no", authNotificationInfo);
        }

        if (yesActionPendingIntent != null && noActionPendingIntent != null) {
            builder
                .addAction(R.drawable.phoenix_notification_icon_no,
                           context.getResources().getString(R.string.phoenix_dialog_no),
                           noActionPendingIntent)
                .addAction(R.drawable.phoenix_notification_icon_yes,
                           context.getResources().getString(R.string.phoenix_dialog_yes),
                           yesActionPendingIntent);
        }

        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        IAccount account = authManager.getAccountByGuid(guid);
        if (account != null) {
            int id = AuthNotificationUtils.getNotificationId(guid);
            AuthNotificationUtils.showAuthNotification(context, id, account.getImageUri(), builder);
        }
    }

}
