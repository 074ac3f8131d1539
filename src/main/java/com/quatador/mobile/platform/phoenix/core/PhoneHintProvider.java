/*
 * Gets the user's phone number from the Google Play services hint picker and returns the chosen
 * number as a JSON web response. The constructor builds a credentials API client bound to the
 * activity and prepares the picker's pending intent once. launchHintPicker starts that intent for
 * a result; the activity passes the result to parseHintResult, and createResponse wraps the
 * number.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

class PhoneHintProvider extends BaseAccountProvider implements GoogleApiClient.OnConnectionFailedListener{
    final GoogleApiClient apiClient;
    PendingIntent hintIntent;
    private FragmentActivity activity;

    /**
     * enableAutoManage ties connecting and disconnecting to the activity's lifecycle and sends
     * connection failures to onConnectionFailed on this object.
     */
    PhoneHintProvider(FragmentActivity provider) {
        super("phone", "PhoneNumberProvider");
        this.activity = provider;
        apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity , this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        hintIntent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
    }

    /**
     * Request code 2777 must match the check in parseHintResult, or the picked number is ignored.
     */
    void launchHintPicker() throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(
                hintIntent.getIntentSender(),
                2777,
                null, 0, 0, 0
        );
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        logConnectionFailure(result);
    }

    void logConnectionFailure(@NonNull ConnectionResult result) {
        PhoenixUtils.PhoenixLogger.logInfo(getTag(), "onConnectionFailed:" + result);
    }

    /**
     * Returns an empty string for any other request code or when the result holds no Credential;
     * the Credential id is the picked phone number.
     */
    String parseHintResult(int requestCode, Intent data) {
        String phoneNumber = "";

        if (requestCode == 2777) {
            // Read the phone number picked in the hint dialog
            if (data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY) != null &&
                    data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY) instanceof com.google.android.gms.auth.api.credentials.Credential) {
                Credential credential = data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY);
                phoneNumber = credential.getId();
            }
        }
        return phoneNumber;
    }

    /**
     * The body is encoded as UTF-8 bytes to match the encoding declared on the response.
     */
    static WebResourceResponse createResponse(String phoneNumber) {
        String responseBody = BaseAccountProvider.Companion.getJsonResponseString("phone", phoneNumber);
        return new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(responseBody.getBytes(StandardCharsets.UTF_8)));
    }

}
