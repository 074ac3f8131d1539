/*
 * Registers this device for one account on a background thread. Execute it with a Context and an
 * account name, in that order. doInBackground builds a JSON description of the device and its push
 * token, and registerDevice posts it with the account's bearer token. A 401 or 403 on the first
 * post leads to one credential exchange and one more post with retry off. Other failures, a
 * missing account and refresh errors all end silently, and nothing is reported back.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationManagerCompat;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceRegistrationTask extends AsyncTask<Object, Void, Void> {

    private String getNetworkOperator(Context context){
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    /**
     * The network operator string starts with the country code, so "310260" gives "310". A null or
     * empty operator gives "".
     */
    private String getMobileCountryCode(Context context) {
        final String networkOperator = getNetworkOperator(context);
        return TextUtils.isEmpty(networkOperator) ? "" : networkOperator.substring(0, 3);
    }

    /**
     * Everything after the first three characters, so "310260" gives "260".
     */
    private String getMobileNetworkCode(Context context) {
        final String networkOperator = getNetworkOperator(context);
        return TextUtils.isEmpty(networkOperator) ? "" : networkOperator.substring(3);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        final Context context = (Context) objects[0];
        final String accountName = (String) objects[1];
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final String pushToken = authManager.getPushToken();
        String deviceJson = buildDeviceJson(context, pushToken);
        // The first pass allows one refresh-and-retry on a 401 or 403.
        registerDevice(context, accountName, deviceJson, true);
        return null;
    }

    @VisibleForTesting
    void registerDevice(Context context, String accountName, String deviceJson, boolean needRetry) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        AccountSession account = (AccountSession) authManager.getAccount(accountName);
        if (account == null) return;
        // Runs before the token is read, so the post uses the token held after any refresh.
        account.awaitRefreshIfExpiresWithin(context, 0L);

        String accessToken = account.getIdentityAccessToken();
        AccountNetworkAPI networkAPI = AccountNetworkAPI.getInstance(context);
        try {
            // The response body is ignored, and success is not reported anywhere.
            networkAPI.postJson(context, buildRegistrationUrl(context), authHeaders(accessToken), deviceJson);
        } catch (HttpConnectionException e) {
            int respCode = e.getRespCode();
            // needRetry is false on the pass started after an exchange, so at most one exchange
            // happens per registration.
            if (needRetry && (HttpURLConnection.HTTP_FORBIDDEN == respCode || HttpURLConnection.HTTP_UNAUTHORIZED == respCode)) {
                registerDeviceWithRefresh(context, accountName, deviceJson);
            }
        }
    }

    @VisibleForTesting
    void registerDeviceWithRefresh(final Context context, final String accountName, final String deviceJson) {
        AccountSession account = (AccountSession)AuthManager.getInstance(context).getAccount(accountName);
        if (account == null) {
            return;
        }
        account.exchangeIdentityCredentials(context, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                // This pass again looks up the account and awaits refresh, but with retry off.
                registerDevice(context, accountName, deviceJson, false);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }


    @VisibleForTesting
    String buildDeviceJson(Context context, String pushToken) {
        JSONObject deviceObj = new JSONObject();
        // A JSONException is swallowed, so keys put before it stay and later ones are missing.
        // org.json's put with a null value removes the key, so a null push token leaves
        // "pushToken" out.
        try {
            deviceObj.put("src", "androidphnx");
            deviceObj.put("srcv", "8.1.0");
            deviceObj.put("deviceId", PhoenixUtils.DeviceInfoUtils.getDeviceId(context));
            deviceObj.put("deviceType", PhoenixUtils.DeviceInfoUtils.getDeviceModel());
            deviceObj.put("deviceName", PhoenixUtils.DeviceInfoUtils.getDeviceModel());
            deviceObj.put("pushToken", pushToken);
            deviceObj.put("appId", context.getPackageName());
            deviceObj.put("pushEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled());
            deviceObj.put("mobileNetworkCode", getMobileNetworkCode(context));
            deviceObj.put("mobileCountryCode", getMobileCountryCode(context));

        } catch (JSONException exception) {

        }
        return deviceObj.toString();
    }

    private Map<String, String> authHeaders(String accessToken) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return headerMap;
    }

    private String buildRegistrationUrl(Context context) {
        Uri.Builder builder = new  Uri.Builder();
        builder.scheme("https")
                .authority(AuthConfig.buildIdpHost(context))
                .appendEncodedPath(Uri.parse("api/v3/users/@me/devices/apps").getEncodedPath());

        final BaseUriBuilder auth = new BaseUriBuilder(builder);

        Uri uri = auth.initBuilder(context).build();
        return uri.toString();
    }
}
