/*
 * Sets up push notifications for account authentication. The constructor creates the notification
 * channel, the notification handler, the notification service and a CometManager; the Shadowfax
 * module is built later, once, by registerPushTokenChangeListener on a pool thread. That method
 * also passes the current and every later non-empty push token to the AuthManager. Incoming FCM
 * messages whose meta topic is auth have their data JSON handed to the AuthNotificationHandler.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.shadowfax.Shadowfax;
import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule;
import com.quatador.mobile.shadowfax.fcm.FCMNotificationListenerConfig;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationFilter;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManagerShadowfax implements INotificationManager {

    public static final String TAG_YAK = "YAK";

    private Context context;
    @VisibleForTesting
    AuthNotificationHandler pushDataHandler;
    ShadowfaxNotificationModule notificationModule;
    CometManager pushSubscriptionManager;

    public NotificationManagerShadowfax(Context context) {
        this.context = context;
        AuthNotificationUtils.createNotificationChannel(this.context);
        pushDataHandler = new AuthNotificationHandler(context);
        initNotificationService();
    }

    private ShadowfaxNotificationModule buildNotificationModule() {
        ShadowfaxFCMNotificationFilter shadowfaxFCMNotificationFilter = new ShadowfaxFCMNotificationFilter();
        // Matches messages whose meta.topic equals "auth"; the listener checks the topic again
        // after parsing.
        shadowfaxFCMNotificationFilter.withNextPath("meta").withNextPath("topic").withEqual("auth");
        shadowfaxFCMNotificationFilter.setNotificationListener(createNotificationListener());
        final FCMNotificationListenerConfig fcmConfig = new FCMNotificationListenerConfig.Builder()
                                                                .addNotificationFilter(shadowfaxFCMNotificationFilter)
                                                                .build();

        final Shadowfax shadowfax = ShadowfaxFCM.getInstance(context);
        return ((ShadowfaxFCM) shadowfax).createNotificationModule(fcmConfig, null);
    }

    private void initNotificationService() {
        NotificationService.initialize(context, Log.Level.ERROR);
        pushSubscriptionManager = new CometManager(context);
    }

    public void initPushService() {
        final Shadowfax shadowfax = ShadowfaxFCM.getInstance(context);
        notificationModule = buildNotificationModule();
    }


    public void registerPushTokenChangeListener(AuthManager authManager) {
        ThreadPoolExecutorSingleton.getInstance().execute(() -> {
            // Locks on the flag and uses compareAndSet so concurrent calls build the module only
            // once; notificationModule is read only after this block.
            synchronized (initialized) {
                if (initialized.compareAndSet(false, true)) {
                    initPushService();
                }
            }

            // Seeds the AuthManager with any token already present, and the listener below keeps
            // it current; empty tokens are skipped in both places.
            final String initialKey = notificationModule.getPushToken();
            if (!TextUtils.isEmpty(initialKey)) {
                authManager.setPushToken(initialKey);
            }

            Shadowfax.TokenChangeListener listener = token -> {
                if (!TextUtils.isEmpty(token)) {
                    authManager.setPushToken(token);
                }
            };

            notificationModule.registerTokenChangeListener(TAG_YAK, listener);

            PhoenixAnalytics.getInstance().logEvent("phnx_account_key_shfx_init_success", null);
        });
    }

    @Override
    public void subscribe(IAccount account) {
        pushSubscriptionManager.registerAccount(context, account);
    }

    ShadowfaxFCMNotificationFilter.INotificationListener createNotificationListener() {
        return new PushNotificationFilter(remoteMessage -> {
            String meta = remoteMessage.getData().get("meta");
            // Malformed meta or data JSON is dropped, so such a message has no effect.
            try {
                JSONObject notificationJson = new JSONObject(meta);
                String topic = notificationJson.optString("topic");
                if ("auth".equals(topic)) {
                    AuthNotificationUtils.trackNotificationEvent(context, "phnx_account_key_notification_received_push", notificationJson);
                    JSONObject notificationData = new JSONObject(remoteMessage.getData().get("data"));
                    pushDataHandler.handleNotification(notificationData);
                }
            } catch (JSONException ignored) {
            }
        }, context);
    }

    /**
     * Instance field initializers run before the constructor body, so this flag exists even though
     * it is declared last.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);
}
