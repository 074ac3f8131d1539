/*
 * Builds the parts of an account-key auth notification: the notification builder with its tap
 * intent, the yes/no action PendingIntents, the acknowledgement intent for AccountKeyAuthService
 * and the intent that opens AccountKeyNotificationActivity. Request codes come from
 * AuthNotificationUtils.getNotificationId, so each guid maps to one set of PendingIntents. With
 * FLAG_UPDATE_CURRENT, a later push for the same account overwrites the earlier extras instead of
 * adding new entries.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

class AuthNotificationFactory {

    static NotificationCompat.Builder buildNotification(Context context, Intent activityIntent,
                                                        String guid, String alert) {
        NotificationCompat.Builder builder;
        // The channel-aware constructor is used only on O and above, and only once the SDK channel
        // actually exists; in all other cases the builder is created without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AuthNotificationUtils.hasNotificationChannel(context)) {
            builder = new NotificationCompat.Builder(context, "phoenix_sdk_notification_channel");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // The account's user name becomes the title below, so the guid must belong to an account
        // the manager knows.
        IAccount account = ((AuthManager) AuthManager.getInstance(context)).getAccount(guid);
        // Set up the builder
        int id = AuthNotificationUtils.getNotificationId(guid);
        // The per-guid id used as the request code, together with FLAG_UPDATE_CURRENT, means a new
        // notification for the same account reuses this PendingIntent and replaces its extras.
        PendingIntent accountKeyPendingIntent = PendingIntent.getActivity(context, id, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(accountKeyPendingIntent)
                .setSmallIcon(AuthNotificationUtils.getNotificationIcon(context))
                .setContentTitle(account.getUserName())
                .setContentText(alert)
                // Use BigTextStyle to set the notification's description
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                // Using default alert mode
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setColor(context.getResources().getColor(R.color.phoenix_yahoo_new_logo_color))
                .setAutoCancel(true);
        return builder;
    }

    /**
     * Builds the PendingIntent behind a yes or no button; any action other than the yes action is
     * treated as no. The extras carry the guid, the notification path and the matching V3 action
     * path.
     */
    static PendingIntent createActionIntent(Context context, String action, AuthNotificationInfo info) {
        // Create the Yes and No action PendingIntents
        Intent actionIntent = new Intent();
        actionIntent.putExtra("guid", info.getGuid());
        actionIntent.setAction(action);
        actionIntent.putExtra("path", info.getPath());
        int requestCode;
        if ("com.yahoo.android.account.auth.yes".equals(action)) {
            actionIntent.putExtra("actionPath", info.getYesV3Path());
            // The request code is the per-guid notification id, so each account's yes or no intent
            // gets its own PendingIntent; the action keeps yes and no apart.
            requestCode = AuthNotificationUtils.getNotificationId(info.getGuid());
        } else {
            actionIntent.putExtra("actionPath", info.getNoV3Path());
            requestCode = AuthNotificationUtils.getNotificationId(info.getGuid());
        }

        PendingIntent actionPendingIntent;
        // On O and later the action is delivered as a broadcast to NotificationReceiver, because
        // the platform restricts background service starts there. Earlier versions start
        // AccountKeyAuthService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            actionIntent.setClass(context, NotificationReceiver.class);

            actionPendingIntent = PendingIntent.getBroadcast(context, requestCode,
                    actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            actionIntent.setClass(context, AccountKeyAuthService.class);

            actionPendingIntent = PendingIntent.getService(context, requestCode,
                    actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return actionPendingIntent;
    }

    /**
     * Asks AccountKeyAuthService to acknowledge the push at ackPath, and says whether the push had
     * already expired by the time it was handled.
     */
    static Intent createAckIntent(@NonNull Context context, @NonNull String guid, @NonNull String ackPath,
                                 boolean isExpired) {
        Intent intent = new Intent(context, AccountKeyAuthService.class);
        intent.setAction("com.yahoo.android.account.auth.ack");
        intent.putExtra("guid", guid);
        intent.putExtra("ackPath", ackPath);
        intent.putExtra("isExpired", isExpired);
        return intent;
    }

    /**
     * show_partial_screen is true for every displayType except fullScreen, including a null
     * displayType.
     */
    static Intent createAccountKeyIntent(@NonNull Context context, String userName, String channel,
                                     String path, String displayType) {
        Intent intent = new Intent(context, AccountKeyNotificationActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("show_partial_screen",
                AuthNotificationUtils.isPartialScreenType(displayType));
        intent.putExtra("path", path);
        intent.putExtra("channel", channel);
        return intent;
    }

}
