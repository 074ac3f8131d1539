/*
 * Starts the Play services SMS Retriever, waits for it to deliver a message and sends any received
 * text for code verification on an account. startListening launches the retriever. Its success
 * listener registers an SmsRetrievedReceiver, its failure listener records the error, and either
 * one opens listenCondition. waitForCode runs off the main thread; it blocks on that condition and
 * then polls status until the receiver replaces the listening value. The receiver stores its
 * result in the shared status field, logs analytics and unregisters itself, and stopListening
 * removes the receiver if it is still registered.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SmsRetrieverManager {
    /**
     * Set only once the retriever has started, so it stays null if the start fails; stopListening
     * checks for that.
     */
    SmsRetrievedReceiver receiver;
    /**
     * Shared by the listeners, the receiver and waitForCode, and null until startListening runs,
     * so waitForCode must not be called before it. Type status holds a state text, and type code
     * holds the received message.
     */
    SmsStatus status;
    /**
     * Opened by whichever listener runs, so waitForCode stops waiting once the start outcome is
     * known. This class never closes it again.
     */
    ConditionVariable listenCondition;
    OnSuccessListener<Void> successListener;
    OnFailureListener failureListener;
    String accountName;

    SmsRetrieverManager() {
        listenCondition = new ConditionVariable();
    }

    private OnFailureListener createFailureListener() {
        return e -> {
            PhoenixAnalytics.getInstance().logEvent("phnx_sms_retriever_start_failure",
                    null);
            status = new SmsStatus("status", e.toString());
            // Task failed with an exception
            listenCondition.open();
        };
    }

    private OnSuccessListener<Void> createSuccessListener(Context context) {
        return v -> {
            status = new SmsStatus("status", "listening");

            // Task started successfully
            PhoenixAnalytics.getInstance().logEvent("phnx_sms_retriever_start_success",
                    null);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            receiver = new SmsRetrievedReceiver();
            // The permission argument limits deliveries to broadcasters that hold that permission.
            context.registerReceiver(receiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
            listenCondition.open();
        };
    }

    private SmsRetrieverClient getSmsClient(Context context) {
        return SmsRetriever.getClient(context);
    }

    void startListening(Context context) {
        SmsRetrieverClient client = getSmsClient(context);
        successListener = createSuccessListener(context);
        failureListener = createFailureListener();

        // Starts SmsRetriever
        client.startSmsRetriever()
                .addOnSuccessListener(successListener).addOnFailureListener(failureListener);
        // Not listening
        status = new SmsStatus("status", "not started listening");
    }

    /**
     * Unlike stopListening, this does not catch the IllegalArgumentException thrown when the
     * receiver is not registered.
     */
    void unregisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    void stopListening(Context context) {
        if (null != receiver) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException iae) {
                PhoenixAnalytics.getInstance().logEvent("phnx_sms_retriever_stop", null);
            }
        }
        // Stop listening
        status = new SmsStatus("status", "not listening");
    }

    static class SmsStatus {
        private String type;
        private String value;

        SmsStatus(String type, String value) {
            this.type = type;
            this.value = value;
        }

        String getType() {
            return type;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * @param accountName name of account to verify received codes for
     */
    SmsRetrieverManager(String accountName) {
        this.accountName = accountName;
        listenCondition = new ConditionVariable();
    }

    void waitForCode() {
        // Waits up to 15 seconds for a start outcome. If the start never reports, status is still
        // not started listening and the loop below exits at once. Otherwise polling lasts at most
        // about 20 more seconds, and it ends early when the receiver sets a new status or the
        // thread is interrupted.
        listenCondition.block(15000);
        // sleep in background thread
        int timeoutInSeconds = 20;
        while (status.getValue().equals("listening") && timeoutInSeconds > 0) {
            try {
                Thread.sleep(1000);
                --timeoutInSeconds;
            } catch (InterruptedException e) {
                timeoutInSeconds = 0;
            }
        }
    }

    @VisibleForTesting
    String buildJson(String key, String value) {
        JSONObject root = new JSONObject();
        String jsonString = "";
        try {
            root.put(key, value);
            jsonString = root.toString();
        } catch (JSONException e) {
            // swallow
        }
        return jsonString;
    }

    void requestVerification(Context context, String verificationCode) {
        IAccount account = AuthManager.getInstance(context).getAccount(accountName);
        // The whole SMS text is passed as the verification code, and only for an account that
        // exists and is active; otherwise nothing happens.
        if (account != null && account.isActive()) {
            SmsVerificationService.startActionVerifyCode(context, accountName, verificationCode);
        }
    }

    class SmsRetrievedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                boolean success = false;
                Bundle extras = intent.getExtras();
                // With no extras there is no status to read, so the receiver just unregisters.
                if (extras == null) {
                    unregisterReceiver(context);
                    return;
                }
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                // A null status leaves both the receiver registration and status unchanged.
                if (smsRetrieverStatus != null) {
                    switch (smsRetrieverStatus.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            // An empty message still counts as a failure. status becomes an empty
                            // code, and the error event is logged with the SUCCESS status code.
                            if (!TextUtils.isEmpty(message)) {
                                success = true;
                                status = new SmsStatus("code", message);
                                // Request verification of the received code
                                requestVerification(context, message);

                            } else {
                                status = new SmsStatus("code", "");
                            }

                            break;
                        case CommonStatusCodes.TIMEOUT:
                            // Waiting for SMS timed out
                            status = new SmsStatus("status", "timed out");
                            break;
                        case CommonStatusCodes.DEVELOPER_ERROR:
                            status = new SmsStatus("status", "incorrect number of certificates");
                            break;
                        case CommonStatusCodes.ERROR:
                            status = new SmsStatus("status", "app collision");
                            break;
                        default:
                            status = new SmsStatus("status",
                                    Integer.toString(smsRetrieverStatus.getStatusCode()));
                            break;
                    }

                    if (success) {
                        PhoenixAnalytics.getInstance().logEvent(
                                "phnx_sms_retriever_received_sms", null);
                    } else {
                        // Send analytics
                        Map<String, Object> eventParams = new HashMap<>();
                        // p_e_msg carries the status text set above, for example timed out for
                        // TIMEOUT, or the raw code as a string for unlisted codes.
                        eventParams.put("p_e_msg", status.getValue());
                        eventParams.put("error_code", smsRetrieverStatus.getStatusCode());
                        PhoenixAnalytics.getInstance().logEvent(
                                "phnx_sms_retriever_received_error", eventParams);
                    }

                    // After one handled result the receiver stops receiving further broadcasts.
                    unregisterReceiver(context);
                }
            }
        }
    }
}
