/*
 * Registers a signed-in account for push delivery through NotificationService and reacts to the
 * messages it then receives. registerAccount sends the account's GUID together with its cookie
 * header. On success, the registration listener tags the registration and attaches a message
 * listener wrapped in DedupRegistrationListener; it logs analytics in both the success and the
 * failure case. Each message whose meta topic is auth is tracked and parsed, then handed to a new
 * YakStatusTask, which checks its status over the network.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.IRegisterOperationListener;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.Registration;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class CometManager {

    CometManager(Context context) {
        new Handler(context.getMainLooper());
    }

    void registerAccount(@NonNull Context context, IAccount account) {
        // A null account is ignored without logging anything.
        if (account == null) {
            return;
        }
        // The account must be an AccountSession, because the cookie header is read from it and
        // becomes part of the credential.
        String ytCookie = ((AccountSession)account).getCookieHeader();
        IRegisterOperationListener registrationListener = createRegistrationListener(context, account.getGUID());
        try {
            NotificationService.getInstance("membership", "membership").register(
                    new YahooGUIDCredential(account.getGUID(), ytCookie),
                    NotificationType.PUSH,
                    registrationListener);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from building the credential or from registering is
            // logged under the empty-cookie message instead of propagating.
            PhoenixAnalytics.getInstance().logErrorMessage("phnx_account_key_comet_reg_failure", "empty yt cookie");
        }
    }

    @NonNull
    @VisibleForTesting
    IRegisterOperationListener createRegistrationListener(Context context, String guid) {
        return (registrationContext, registration) -> {
            // Only ERR_OK counts as success; any other code is logged using its string form.
            if (registrationContext.getErrorCode() == OperationError.ERR_OK) {
                Set<String> tags = new HashSet<>();
                tags.add("/membership/signin");
                // The tags are set before listening is attached, and no completion listener is
                // passed.
                registration.setTags(tags, null);
                NotificationService.getInstance("membership", "membership")
                        .listenToRegistration(registration, createMessageListener(context));
                PhoenixAnalytics.getInstance().logEvent("phnx_account_key_comet_reg_success", null);
            } else {
                PhoenixUtils.PhoenixLogger.logDebug("CometManager", "Register account to Comet channel fail");
                String error = registrationContext.getErrorCode().toString();
                PhoenixAnalytics.getInstance().logErrorMessage("phnx_account_key_comet_reg_failure", error);
            }
        };
    }

    IRegistrationMessageListener createMessageListener(Context context) {
        // The inner listener is wrapped in DedupRegistrationListener, which is also given the
        // context.
        return new DedupRegistrationListener(new IRegistrationMessageListener() {
            @Override
            public void onInvalidCredential(Registration registration) {

            }

            @Override
            public void onMessage(String s, NotificationType notificationType, JSONObject jsonObject) {
                try {
                    JSONObject meta = jsonObject.optJSONObject("meta");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A message that lacks either the meta object or the data object is dropped
                    // silently.
                    if (meta == null || data == null) {
                        return;
                    }

                    String topic = meta.optString("topic");
                    // Only the auth topic is acted on; any other topic is ignored.
                    if ("auth".equals(topic)) {
                        AuthNotificationUtils.trackNotificationEvent(context, "phnx_account_key_notification_received_comet", meta);
                        AuthNotificationInfo message = AuthNotificationInfo.parse(data.toString());
                        // Each message gets its own YakStatusTask, which reads the parsed message
                        // as its first execute argument.
                        createYakStatusTask(context).execute(message);
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged, and the message is dropped.
                    PhoenixUtils.PhoenixLogger.logInfo("CometManager", "JSONException while parsing message");
                }
            }
        }, context);
    }

    @NonNull
    @VisibleForTesting
    YakStatusTask createYakStatusTask(Context context) {
        return new YakStatusTask(context);
    }
}
