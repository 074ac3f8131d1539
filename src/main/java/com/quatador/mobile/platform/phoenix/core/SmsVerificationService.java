/*
 * Runs two kinds of queued background work, chosen by the intent action: sending an SMS code and
 * verifying it. The send path starts an SmsRetrieverManager, posts a phone number to the send_code
 * endpoint and stores the returned referenceId in preferences. The verify path reads and then
 * clears that stored id and posts it with the trimmed code to the verify_code endpoint. Both
 * requests go through AuthenticatedRequester, and their results are only logged to analytics. A
 * send has to succeed before a verify, or the verify body carries an empty referenceId.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.JobIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JobIntentService that sends and verifies sms verification codes on the server.
 */
public class SmsVerificationService extends JobIntentService {
    /**
     * onHandleWork dispatches on these action strings and silently ignores any other action. The
     * extra keys carry the user name and the code.
     */
    private static final String ACTION_SEND_CODE = "com.quatador.mobile.platform.phoenix.core.action.ACTION_SEND_CODE";
    private static final String ACTION_VERIFY_CODE = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.ACTION_VERIFY_CODE";
    private static final String SMS_VERIFICATION_SERVICE_USERNAME = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.userName";
    private static final String SMS_VERIFICATION_SERVICE_CODE = "com.quatador.mobile.platform.phoenix.core.SmsVerificationService.code";
    private static final String SEND_CODE_URL = "api/v3/users/@me/services/send_code";
    private static final String VERIFY_CODE_URL = "api/v3/users/@me/services/verify_code";
    private static final String REFERENCE_ID_KEY = "com.quatador.mobile.platform.phoenix.core.referenceId";
    private static final int JOB_ID = 1001;

    SmsRetrieverManager smsRequest;

    /**
     * The userName given here is later used as the phone number in the send_code body, and also as
     * the user for the authenticated request.
     */
    public static void startActionSendCode(Context context, String userName) {
        Intent intent = new Intent(context, SmsVerificationService.class);
        intent.setAction(ACTION_SEND_CODE);
        intent.putExtra(SMS_VERIFICATION_SERVICE_USERNAME, userName);
        enqueueWork(context, SmsVerificationService.class, JOB_ID, intent);
    }

    public static void startActionVerifyCode(Context context, String userName, String code) {
        Intent intent = createVerifyCodeIntent(context, userName, code);
        enqueueWork(context, SmsVerificationService.class, JOB_ID, intent);
    }

    @NonNull
    static Intent createVerifyCodeIntent(Context context, String userName, String code) {
        Intent intent = new Intent(context, SmsVerificationService.class);
        intent.setAction(ACTION_VERIFY_CODE);
        intent.putExtra(SMS_VERIFICATION_SERVICE_USERNAME, userName);
        intent.putExtra(SMS_VERIFICATION_SERVICE_CODE, code);
        return intent;
    }

    /**
     * A send with an empty user name, or a verify that lacks the code or the user name, only logs
     * an analytics event and sends no request.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_CODE.equals(action)) {
                final String userName = intent.getStringExtra(SMS_VERIFICATION_SERVICE_USERNAME);
                if (TextUtils.isEmpty(userName)) {
                    PhoenixAnalytics.getInstance().logEvent("phnx_sms_action_send_code_no_username", null);
                } else {
                    handleSendCode(userName);
                }
            } else if (ACTION_VERIFY_CODE.equals(action)) {
                final String userName = intent.getStringExtra(SMS_VERIFICATION_SERVICE_USERNAME);
                final String code = intent.getStringExtra(SMS_VERIFICATION_SERVICE_CODE);
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(userName)) {
                    verifyCode(getApplicationContext(), userName, code);
                } else {
                    PhoenixAnalytics.getInstance().logEvent("phnx_sms_action_verify_code_missing_info", null);
                }
            }
        }
    }

    /**
     * Listening starts before the request is sent, so the retriever is already running when the
     * SMS can arrive. The manager is kept in a field.
     */
    void handleSendCode(String userName) {
        smsRequest = createSmsRequest(userName);
        smsRequest.startListening(getApplicationContext());
        sendCode(getApplicationContext(), userName);
    }

    /**
     * These are package-private, non-final factory methods, so a subclass can supply a different
     * requester or manager.
     */
    @NonNull
    AuthenticatedRequester getApiClient() {
        return AuthenticatedRequester.create();
    }

    @NonNull
    SmsRetrieverManager createSmsRequest(String userName) {
        return new SmsRetrieverManager(userName);
    }

    /**
     * Builds an https URL from the IDP host and the encoded send_code path, then passes it through
     * BaseUriBuilder.initBuilder before turning it into a string. buildVerifyCodeUrl does the same
     * with the verify_code path.
     */
    private String buildSendCodeUrl(Context context) {
        Uri.Builder builder = new Uri.Builder();
        String encodedPath = Uri.parse(SEND_CODE_URL).getEncodedPath();
        builder.scheme("https").authority(AuthConfig.buildIdpHost(context)).appendEncodedPath(encodedPath);
        return new BaseUriBuilder(builder).initBuilder(context).build().toString();
    }

    private String buildVerifyCodeUrl(Context context) {
        Uri.Builder builder = new Uri.Builder();
        String encodedPath = Uri.parse(VERIFY_CODE_URL).getEncodedPath();
        builder.scheme("https").authority(AuthConfig.buildIdpHost(context)).appendEncodedPath(encodedPath);
        return new BaseUriBuilder(builder).initBuilder(context).build().toString();
    }

    /**
     * The value gets a leading plus sign, so "15551234567" becomes "+15551234567". The email is
     * sent as an empty string, and the appId is this app's package name.
     */
    JSONObject buildSendCodeBody(String phoneNumber) throws JSONException {
        JSONObject bodyParams = new JSONObject();
        bodyParams.put("phoneNumber", "+" + phoneNumber);
        bodyParams.put("email", "");
        bodyParams.put("appId", getApplicationContext().getPackageName());

        return bodyParams;
    }

    /**
     * The code is trimmed, so " 123456 " becomes "123456". Reading the reference id also clears
     * it, so each stored id is sent with only one verify.
     */
    @VisibleForTesting
    JSONObject buildVerifyCodeBody(String code) throws JSONException {
        JSONObject bodyParams = new JSONObject();
        bodyParams.put("code", code.trim());
        String referenceId = getStoredReferenceId(getApplicationContext());
        bodyParams.put("referenceId", referenceId);
        return bodyParams;
    }

    /**
     * If the body cannot be built, the method returns without a request or an analytics event.
     */
    @VisibleForTesting
    void verifyCode(Context context, String userName, final String code) {
        JSONObject bodyParams;
        try {
            bodyParams = buildVerifyCodeBody(code);
        } catch (JSONException e) {
            return;
        }

        String requestUrl = buildVerifyCodeUrl(context);

        // Both callbacks only log. Success does not check the response body, and a failure records
        // the error code with the exception message when there is one.
        AuthenticatedRequester.RequestCallback callback = new AuthenticatedRequester.RequestCallback() {
            @Override
            public void onSuccess(@Nullable String responseBody) {
                PhoenixAnalytics.getInstance().logEvent("phnx_sms_verification_verify_code_success", null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException e) {
                String detailedMsg = e != null ? e.getMessage() : null;
                PhoenixAnalytics.getInstance().logErrorCode("phnx_sms_verification_verify_code_failure", errorCode, detailedMsg);
            }

        };

        getApiClient().sendRequest(context, userName, requestUrl, bodyParams, callback);
    }


    void sendCode(Context context, String userName) {
        String requestUrl = buildSendCodeUrl(context);
        JSONObject bodyParams;
        try {
            bodyParams = buildSendCodeBody(userName);
        } catch (JSONException e) {
            return;
        }

        AuthenticatedRequester.RequestCallback callback = new AuthenticatedRequester.RequestCallback() {
            // A null body is ignored. The success event is logged before parsing, so a body
            // without a referenceId still counts as a success but stores nothing.
            @Override
            public void onSuccess(@Nullable String responseBody) {
                if (responseBody == null) {
                    return;
                }
                try {
                    PhoenixAnalytics.getInstance().logEvent("phnx_sms_verification_send_code_success", null);
                    JSONObject jsonBody = new JSONObject(responseBody);
                    String referenceId = jsonBody.getString("referenceId");
                    storeReferenceId(context, referenceId);
                } catch (JSONException e) {
                    PhoenixUtils.PhoenixLogger.logInfo("SmsVerificationSvc", "Unable to parse the response body for sendCode call " + e.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException e) {
                String detailedMsg = e != null ? e.getMessage() : null;
                PhoenixAnalytics.getInstance().logErrorCode("phnx_sms_verification_send_code_failure", errorCode, detailedMsg);
            }
        };
        getApiClient().sendRequest(context, userName, requestUrl, bodyParams, callback);
    }

    void storeReferenceId(Context context, String referenceId) {
        PreferenceStore.putPhoenixString(context, REFERENCE_ID_KEY, referenceId);
    }

    /**
     * Reads and then clears the id. A missing key returns "", which buildVerifyCodeBody sends as
     * is.
     */
    String getStoredReferenceId(Context context) {
        String referenceId = PreferenceStore.phoenixPrefs(context).getString(REFERENCE_ID_KEY, "");
        storeReferenceId(context, "");
        return referenceId;
    }
}
