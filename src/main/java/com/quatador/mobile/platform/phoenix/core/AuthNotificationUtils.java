/*
 * Helpers shared by the auth notification code: icon choice, creating and checking the SDK
 * notification channel, partial-screen checks, per-guid notification ids, posting and cancelling
 * under a fixed tag, expiry arithmetic and analytics for notification events. When posting, the
 * default avatar is used at once if there is no image URI; otherwise the account image loads
 * asynchronously and the notification is posted from the loader callback. The id from
 * getNotificationId, paired with the tag account_auth_notification_tag, links each posted
 * notification to its later cancellation.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Some utility classes used by notification service
 */
class AuthNotificationUtils {

    // Use the app's own push icon unless it is missing or the default icon is forced
    static int getNotificationIcon(Context context) {
        // getIdentifier returns 0 when the app has no drawable with this name, and 0 selects the
        // default icon.
        int appIconId = context.getResources()
                .getIdentifier("app_push_notification_icon", "drawable", context.getPackageName());
        return context.getResources().getBoolean(R.bool.use_yak_push_notification_default_icon) || appIconId == 0
                ? R.drawable.yak_push_notification_default_icon : appIconId;
    }

    /**
     * The high-importance channel, with lights and vibration, is created only on O and later
     * devices and only when the app does not target an SDK below O.
     */
    static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // No need to create the channel if the app targets below android O.
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            if (packageManager != null && packageName != null && !packageName.isEmpty()) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null && packageInfo.applicationInfo != null
                        && packageInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.O) {
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // create the channel anyway
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(
                "phoenix_sdk_notification_channel",
                context.getString(R.string.phoenix_account_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription(context.getString(R.string.phoenix_account_notification_channel_description));
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(mChannel);
    }

    public static boolean hasNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.getNotificationChannel("phoenix_sdk_notification_channel") != null;
    }

    /**
     * When app lock is enabled (Lollipop and later), partial screen also requires the app to be in
     * the foreground; otherwise only the account-key config flag decides.
     */
    public static boolean isPartialScreenEnabled(Context context) {
        AuthManager manager = (AuthManager) AuthManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                AppLockHelper.getInstance().isAppLockEnabled(context)) {
            return manager.getAccountKeyConfig().isPartialScreenAllowed() && UiUtils.isAppInForeground(context);
        } else {
            return manager.getAccountKeyConfig().isPartialScreenAllowed();
        }
    }

    /**
     * Get a unique but consistent id for each GUID
     */
    public static int getNotificationId(String guid) {
        // String.hashCode is deterministic, so a given guid yields the same id on every call and
        // after a process restart.
        return ("auth" + guid).hashCode();
    }

    public static void showAuthNotification(final Context context, final int notificationId, String imageUri,
                                            final NotificationCompat.Builder builder) {
        // A null image URI means the default profile bitmap is used and the notification is posted
        // right away; otherwise posting happens later from the image loader callback.
        if (imageUri == null) {
            Bitmap largeIcon = UiUtils.getDefaultProfileBitmap(context);
            largeIcon = AvatarBitmapProcessor.getInstance().process(largeIcon);
            Notification notification = builder.setLargeIcon(largeIcon).build();
            notifyNotification(context, notificationId, notification);
        } else {
            loadLargeIconAndNotify(context, imageUri, builder, notificationId);
        }
    }

    private static void notifyNotification(Context context, int notificationId, Notification notification) {
        NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(context);
        // Because the tag is fixed and the id depends on the guid, a new notification for an
        // account replaces its existing one, and cancelNotification must use the same tag and id.
        notificationManager.notify("account_auth_notification_tag",
                notificationId, notification);
    }

    public static boolean isPartialScreenType(String displayType) {
        return !"fullScreen".equals(displayType);
    }

    private static void loadLargeIconAndNotify(final Context context,
                                              String imageUrl,
                                              final NotificationCompat.Builder builder,
                                              final int notificationId){
        ImageLoader.loadImage(AccountNetworkAPI.getInstance(context).getOkHttpClient(), imageUrl,
                new ImageLoader.IAccountImageLoaderListener() {
                    @Override
                    public void complete(Bitmap result) {
                        // Add user's profile.
                        Bitmap largeIcon = result;
                        // A failed image load gives a null bitmap, so the default avatar is used
                        // and the notification is still posted.
                        if (largeIcon == null) {
                            // Get default profile image
                            largeIcon = UiUtils.getDefaultProfileBitmap(context);
                        }
                        largeIcon = AvatarBitmapProcessor.getInstance().process(largeIcon);
                        Notification notification = builder.setLargeIcon(largeIcon).build();
                        notifyNotification(context,  notificationId, notification);
                    }
                }
        );
    }

    /**
     * getRemainingMillis clamps past times to 0, so an expiry that is now or in the past counts as
     * expired. A null expiry gives the default window and so never counts as expired.
     */
    static boolean isExpired(Date expiryTime) {
        return getRemainingMillis(expiryTime) == 0;
    }

    public static void cancelNotification(final Context context, final String guid) {
        int id = AuthNotificationUtils.getNotificationId(guid);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("account_auth_notification_tag", id);
    }

    /**
     * Returns IMPORTANCE_NONE when notifications are disabled for the app and the channel's
     * importance when the channel exists. It returns -1 below O or when the channel hasn't been
     * created.
     */
    public static int getChannelImportance(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.areNotificationsEnabled()) {
                NotificationChannel notificationChannel = notificationManager
                        .getNotificationChannel("phoenix_sdk_notification_channel");
                if (notificationChannel != null) return notificationChannel.getImportance();
            } else {
                return NotificationManager.IMPORTANCE_NONE;
            }
        }
        return -1;
    }

    /**
     * Example: an expiry 60 seconds ahead returns 60000, while an expiry 5 seconds ago gives
     * -5000, which is clamped to 0.
     */
    static long getRemainingMillis(Date expiryTime) {
        // By default set expiry in 15 minutes.
        if (expiryTime == null) {
            return 900000L;
        }
        Date now = new Date();
        long remainingMillis = expiryTime.getTime() - now.getTime();
        if (remainingMillis > 0) {
            return remainingMillis;
        } else {
            return 0;
        }
    }

    /**
     * Builds the analytics parameters from notification metadata. Missing string fields become
     * empty strings through optString, except message_id, which is left out when empty. p_t_elap
     * is the current time minus the sender's timestamp, in System.currentTimeMillis units, and
     * falls back to 1 when the sender's time is not earlier. Example: a message sent 2000 ms ago
     * gives 2000. A timestamp that isn't numeric makes Long.parseLong throw NumberFormatException.
     */
    static void trackNotificationEvent(Context context, String event, JSONObject notifMeta) {
        Map<String, Object> params = new HashMap<>();

        if(notifMeta != null) {
            params.put("p_nid", notifMeta.optString("notification_id"));
            String p_mid = notifMeta.optString("message_id");
            if(!TextUtils.isEmpty(p_mid)) {
                params.put("p_mid", p_mid);
            }
            params.put("p_prd_id", notifMeta.optString("producer_id"));
            params.put("p_tgt_ty", notifMeta.optString("target_type"));
            params.put("p_dvc_id", PhoenixUtils.DeviceInfoUtils.getDeviceId(context));
            if(!TextUtils.isEmpty(notifMeta.optString("timestamp"))){
                long timeElapsed = System.currentTimeMillis();
                long sendTimeStamp =  Long.parseLong(notifMeta.optString("timestamp"));
                if(timeElapsed > sendTimeStamp)
                    params.put("p_t_elap", timeElapsed - sendTimeStamp);
                else
                    params.put("p_t_elap", 1L);
            }
        }
        PhoenixAnalytics.getInstance().logEvent(
                event,
                params);
    }

}
