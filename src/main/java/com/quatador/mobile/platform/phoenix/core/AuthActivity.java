/*
 * Runs one sign-in or sign-up pass. onCreate either rebuilds an AuthHelper from a saved bundle or
 * calls startAuthFlow, which reads the launching intent's extras, logs a start event and opens a
 * child screen with the authorization URL. The response comes back through onActivityResult or
 * onNewIntent into handleAuthIntent, which gives the response URI to AuthHelper; AuthHelper then
 * calls onAuthResult, which logs analytics and finishes, showing an error dialog first for code
 * 9001. The redirected and authActivityStopped flags are kept in the saved bundle, and onResume
 * uses them to treat a return with no redirect as a cancel.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthorizationException;

import org.json.JSONException;

/**
 * Sign in/sign up activity. Starts the web view or registration screen and handles the OAuth2 redirect to exchange
 * the code for tokens.
 * <p></p>
 * Only {@link Auth.SignIn} and {@link Auth.SignUp} should call into here.
 */
public class AuthActivity extends ThemedActivity {

    /**
     * onActivityResult does not compare the request code, so any RESULT_OK result with non-null
     * data is handled as an auth response.
     */
    public static final int AUTH_WEBVIEW_REQUEST_CODE = 3333;
    /**
     * Origin tag from the launching intent ("app" when Auth builds the intent), added to every
     * analytics event and saved across recreation.
     */
    private String originData;

    /**
     * Set in onCreate, either by startAuthFlow or from the saved bundle, and disposed in
     * onDestroy; handleAuthIntent reports failure 9001 when it is still null.
     */
    AuthHelper authHelper;
    /**
     * Set when the redirect is handled, so onAuthResult can report the token exchange time as
     * p_dur.
     */
    private long startTimeMillis;
    /**
     * Set by handleAuthIntent; while it is false, the next onResume after a pause treats the flow
     * as canceled.
     */
    private boolean redirected;
    private boolean authActivityStopped;
    /**
     * Prompt from the custom query params ("login" for SignIn, "create" for SignUp), sent as
     * p_type; it is not saved in the bundle, so events after recreation carry no p_type.
     */
    private String promptType;

    /**
     * Before the result is returned, a non-empty "username" extra is stored as the current account
     * id.
     */
    private void finishWithResult(int resultCode, Intent data) {
        if (data != null) {
            String userName = data.getStringExtra("username");
            if (!TextUtils.isEmpty(userName)) {
                PhoenixUtils.setCurrentAccountId(getApplicationContext(), userName);
            }
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition covers every finish, including the cancel and error paths.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A canceled result, or one with no data, is ignored here; onResume then reports the
        // cancel because redirected is still false.
        if (resultCode == Activity.RESULT_OK && data != null) {
            handleAuthIntent(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);

        // On recreation the flow is restored rather than restarted, so the child screen is not
        // launched a second time.
        if (savedInstanceState != null) {
            originData = savedInstanceState.getString("com.quatador.mobile.platform.phoenix.core.OriginData");
            redirected = savedInstanceState.getBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.Redirected");
            authActivityStopped = savedInstanceState.getBoolean(
                "com.quatador.mobile.platform.phoenix.core.AuthActivity.AuthActivityStopped");
            try {
                authHelper = new AuthHelper(savedInstanceState);
                authHelper.initAuthorizationService(this);
            } catch (JSONException e) {
                PhoenixUtils.PhoenixLogger.logInfo("AuthActivity",
                    "Exception while parsing auth request as a json string:" + e);
                // 9001 is the failure code that onAuthResult sends to reportFailure, which shows
                // an error dialog and then finishes.
                onAuthResult(9001, null, null);
            }
        } else {
            startAuthFlow();
        }
    }

    @Override
    protected void onDestroy() {
        if (authHelper != null) {
            authHelper.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // A redirect delivered to the running instance is handled before super.onNewIntent is
        // called.
        handleAuthIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause as well as on stop. The first onResume, which runs before the child screen
        // covers this one, therefore sees false and does not cancel.
        authActivityStopped = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user backs out of the web view, the child returns RESULT_CANCELED,
        // onActivityResult ignores it, and this check finishes with RESULT_CANCELED.
        if (!redirected && authActivityStopped) { // returned without a redirect: treat as canceled
            onAuthResult(Activity.RESULT_CANCELED, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The helper's request state is saved so that onCreate can rebuild it with new
        // AuthHelper(savedInstanceState).
        authHelper.saveState(outState);
        outState.putString("com.quatador.mobile.platform.phoenix.core.OriginData", originData);
        outState.putBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.Redirected", redirected);
        outState.putBoolean("com.quatador.mobile.platform.phoenix.core.AuthActivity.AuthActivityStopped",
            authActivityStopped);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        authActivityStopped = true;
    }

    private void startAuthFlow() {
        Intent intent = getIntent();
        String originData = intent.getStringExtra("com.quatador.mobile.platform.phoenix.core.OriginData");
        HashMap customQueryParams = (HashMap) intent.getSerializableExtra(
            "com.quatador.mobile.platform.phoenix.core_CustomQueryParams");
        Map<String, Object> eventParams = PhoenixAnalytics.putOrigin(null, originData);
        this.originData = originData;
        HashMap<String, String> extraParams = new HashMap<>();
        // The custom params carry prompt, which Auth always puts even when it is null, plus
        // optional login_hint and specId; all of them become extra parameters of the authorization
        // request.
        if (!Util.isEmpty(customQueryParams)) {
            String prompt = (String) customQueryParams.get("prompt");
            if (!TextUtils.isEmpty(prompt)) {
                promptType = prompt;
                eventParams.put("p_type", promptType);
            }
            extraParams.putAll(customQueryParams);
        }
        PhoenixAnalytics.getInstance().logEvent("phnx_sign_in_start", eventParams);
        authHelper = new AuthHelper(this, extraParams);
        authHelper.initAuthorizationService(this);
        Intent authWebViewActivity;
        // The screen is chosen by specId. SPEC_ID_PROG_REG_WITH_PHONE opens
        // RegisterPhoneAccountActivity, SPEC_ID_GPST opens QuickRegisterAccountActivity, and any
        // other value or no specId opens AuthWebViewActivity. For example,
        // SignUp().setSpecId("usernameregpst") opens quick registration.
        if (extraParams.containsKey("specId")
                && ((String) extraParams.get("specId")).equals(Auth.SignUp.SPEC_ID_PROG_REG_WITH_PHONE)) {
            authWebViewActivity = new Intent(this, RegisterPhoneAccountActivity.class);
        } else if (extraParams.containsKey("specId")
                && ((String) extraParams.get("specId")).equals(Auth.SignUp.SPEC_ID_GPST)) {
            authWebViewActivity = new Intent(this, QuickRegisterAccountActivity.class);
        } else {
            authWebViewActivity = new Intent(this, AuthWebViewActivity.class);
        }

        // Passing phone number hint on to the started screen
        authWebViewActivity.putExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint",
            intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint"));

        // Each of the three screens gets the same authorization URL, built from the helper's
        // request builder.
        authWebViewActivity.putExtra("url",
            authHelper.getRequestBuilder().build().toUri().toString());
        startActivityForResult(authWebViewActivity, AUTH_WEBVIEW_REQUEST_CODE);
    }

    void handleAuthIntent(final Intent authIntent) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Set before the response is processed, so a later onResume does not report a cancel while
        // the exchange is still running.
        redirected = true;
        Uri responseUri = authIntent.getData();
        // With no helper, for example after a failed restore from the bundle, the response cannot
        // be exchanged, so the flow ends as failure 9001.
        if (authHelper != null) {
            handleRedirect(responseUri);
        } else {
            onAuthResult(9001, null, null);
        }
    }

    private void handleRedirect(final Uri responseUri) {
        startTimeMillis = System.currentTimeMillis();
        Map<String, Object> eventParams = PhoenixAnalytics.putOrigin(null, originData);
        if (!TextUtils.isEmpty(promptType)) {
            eventParams.put("p_type", promptType);
        }
        PhoenixAnalytics.getInstance().logEvent("phnx_sign_in_redirect", eventParams);
        // AuthHelper reports back through onAuthResult with a result code, the result intent and
        // any AuthorizationException.
        authHelper.handleAuthResponse(this, responseUri, this::onAuthResult);
    }

    /*
    * Display error dialog with specific error message and finish the sign-in flow with indicated result code
    * */
    private void showAuthError(final AuthorizationException ex, final int resultCode, final Intent data) {
        // The flow finishes with the given code only after the user taps OK in the dialog.
        AuthCompletion completion = () -> {
            finishWithResult(resultCode, data);
        };
        // to ensure UI is accessed in the UI Thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Network errors get the no-internet message, and every other case, including a
                // null exception, gets the generic retry message.
                if (ex != null && AuthorizationException.GeneralErrors.NETWORK_ERROR.equals(ex)) {
                    showMessageDialog(getString(R.string.phoenix_no_internet_connection), completion);
                } else {
                    showMessageDialog(getString(R.string.phoenix_try_again_error), completion);
                }
            }
        });
    }

    /**
     * RESULT_OK logs success plus a sampled timing event and finishes. 9001 goes to reportFailure,
     * which shows a dialog before finishing. RESULT_CANCELED logs a cancel. Any other code logs a
     * failure and finishes without a dialog. For RESULT_OK, data must be non-null because it is
     * read directly.
     */
    void onAuthResult(final int resultCode, final Intent data, final AuthorizationException ex) {
        String event = "";
        Map<String, Object> eventParams = PhoenixAnalytics.putOrigin(null, originData);
        if (!TextUtils.isEmpty(promptType)) {
            eventParams.put("p_type", promptType);
        }
        if (resultCode == Activity.RESULT_OK) {
            String expn = data.getStringExtra("expn");
            if (!TextUtils.isEmpty(expn)) {
                eventParams.put("expn", expn);
            }
            event = "phnx_sign_in_success";
            PhoenixAnalytics.getInstance().logEvent(event, eventParams);

            // p_dur is added after the success event is logged, so only the timing event carries
            // it; a redirect at time t and a result at t+850 gives p_dur 850.
            eventParams.put("p_dur", System.currentTimeMillis() - startTimeMillis);
            event = "phnx_exchange_code_for_token_time";
            PhoenixAnalytics.getInstance().logSampledEvent(event, eventParams, 5);
            finishWithResult(resultCode, data);
        } else if (resultCode == 9001) {
            reportFailure(data, eventParams, ex);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            event = "phnx_sign_in_user_canceled";
            PhoenixAnalytics.getInstance().logEvent(event, eventParams);
            finishWithResult(resultCode, data);
        } else {
            event = "phnx_sign_in_failure";
            PhoenixAnalytics.getInstance().logEvent(event, eventParams);
            finishWithResult(resultCode, data);
        }
    }

    private void reportFailure(final Intent data, final Map<String, Object> eventParams,
                               final AuthorizationException ex) {
        String event;
        // The AppAuth request errors map to codes 1 to 8 in the order checked, and any other
        // exception maps to 9. With a null exception the failure event is logged with no error
        // code or message.
        if (ex != null) {
            int errorCode;
            String errorMsg;
            if (AuthorizationException.AuthorizationRequestErrors.INVALID_REQUEST.equals(ex)) {
                errorCode = 1;
                errorMsg = "Invalid request";
            } else if (AuthorizationException.AuthorizationRequestErrors.UNAUTHORIZED_CLIENT.equals(ex)) {
                errorCode = 2;
                errorMsg = "Unauthorized client";
            } else if (AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.equals(ex)) {
                errorCode = 3;
                errorMsg = "Access denied";
            } else if (AuthorizationException.AuthorizationRequestErrors.UNSUPPORTED_RESPONSE_TYPE.equals(ex)) {
                errorCode = 4;
                errorMsg = "Unsupported response type";
            } else if (AuthorizationException.AuthorizationRequestErrors.INVALID_SCOPE.equals(ex)) {
                errorCode = 5;
                errorMsg = "Invalid scope";
            } else if (AuthorizationException.AuthorizationRequestErrors.SERVER_ERROR.equals(ex)) {
                errorCode = 6;
                errorMsg = "Server error";
            } else if (AuthorizationException.AuthorizationRequestErrors.TEMPORARILY_UNAVAILABLE.equals(ex)) {
                errorCode = 7;
                errorMsg = "Temporarily unavailable";
            } else if (AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR.equals(ex)) {
                errorCode = 8;
                errorMsg = "Client error";
            } else {
                errorCode = 9;
                errorMsg = "General error";
            }
            eventParams.put("error_code", errorCode);
            eventParams.put("p_e_msg", errorMsg);
        }
        event = "phnx_sign_in_failure";
        PhoenixAnalytics.getInstance().logEvent(event, eventParams);
        showAuthError(ex, 9001, data);
    }

    /**
     * The dialog cannot be canceled, so only its OK button runs the completion. If the activity is
     * already finishing, the dialog is not shown and the completion never runs.
     */
    private void showMessageDialog(final String message, final AuthCompletion completion) {
        Dialog dialog = new Dialog(this);
        CustomDialogHelper.generateOneButtonDialog(dialog, message, getString(R.string.phoenix_ok), view -> {
            dialog.dismiss();
            completion.onDone();
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private interface AuthCompletion {
        void onDone();
    }
}
