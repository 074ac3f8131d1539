/*
 * Turns a Feedback into an OkHttp POST to the feedback host's api/v2/feedback path, with a
 * multipart form body and an optional B-cookie header. createRequest checks its arguments, builds
 * the URL from FeedbackManager's host and reads the B-cookie through the cookie provider. It then
 * calls buildMultipartBody and adds the headers. The body always carries product, description,
 * platform and version parts, then optional logs, then email, followed by optional tags,
 * screenshot and custom-fields parts.
 */
package com.yahoo.mobile.client.android.libs.feedback.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.android.libs.feedback.DeviceInfo;
import com.yahoo.mobile.client.android.libs.feedback.FeedbackManager;
import com.yahoo.mobile.client.android.libs.feedback.R;
import com.yahoo.mobile.client.android.libs.feedback.data.Feedback;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.logging.LoggingFIFOBuffer;

import java.io.ByteArrayOutputStream;
import java.net.HttpCookie;
import java.util.Map;
import java.util.Properties;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class FeedbackRequest {
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain");
    private static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    /**
     * Computed once when the class loads, so every request in the process gets the same value in
     * its Content-Type header.
     */
    private static final String MULTIPART_BOUNDARY = "------------------------------" + System.currentTimeMillis();
    private static final String TAG = Feedback.class.getSimpleName();

    private FeedbackRequest() {}

    /**
     * Reads each part from the Feedback and from DeviceInfo; a part whose source is missing or
     * empty is left out, except description, which falls back to "".
     */
    private static RequestBody buildMultipartBody(Context context, Feedback feedback) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product", feedback.getFlurryKey())
                .addFormDataPart("description", feedback.getFeedback() != null ? feedback.getFeedback() : "")
                .addFormDataPart("platform", deviceInfo.getAndroidVersion())
                .addFormDataPart("version", deviceInfo.getAppVersionName() + " (" + deviceInfo.getAppVersionCode() + ")");

        if(feedback.hasIncludedLogs()) {
            // Attach any logs that we may have
            LoggingFIFOBuffer logBuffer = Log.getLogBuffer();
            // No part is added when there is no log buffer or it yields null.
            if (logBuffer != null) {
                String logs = logBuffer.readLogs();
                if (logs != null) {
                    // Logs and custom fields both use the field name "attach" and differ only by
                    // file name.
                    multipartBodyBuilder.addFormDataPart("attach", "logs.txt", RequestBody.create(TEXT_MEDIA_TYPE, logs));
                }
            }
        }

        String emailId = feedback.getEmailId();
        // An empty email is replaced by the anonymous string resource; with a null context it
        // stays as given.
        if(TextUtils.isEmpty(emailId) && context != null) {
            Resources resources = context.getResources();
            if(resources != null) {
                emailId = resources.getString(R.string.feedback_anonymous);
            }
        }
        multipartBodyBuilder.addFormDataPart("email", emailId);

        String tags = feedback.getTags();
        if(!TextUtils.isEmpty(tags)) {
            multipartBodyBuilder.addFormDataPart("tags", tags);
        }

        // Attach screenshot
        if (feedback.getScreenshot() != null) {
            Bitmap screenshot = feedback.getScreenshot();

            if (screenshot != null) {
                ByteArrayOutputStream screenshotOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality argument here.
                screenshot.compress(Bitmap.CompressFormat.PNG, 80, screenshotOutputStream);
                byte[] imageBytes = screenshotOutputStream.toByteArray();

                multipartBodyBuilder.addFormDataPart("screenshot", "screenshot.png", RequestBody.create(PNG_MEDIA_TYPE, imageBytes, 0, imageBytes.length));
            }
        }

        // Attach any custom fields if present
        Map<String, Object> customFields = feedback.getCustomFields();

        // An empty map adds no part, just like null.
        if(customFields != null && customFields.size() > 0) {

            // Each map entry becomes a JSON member, for example a map with "a" mapped to 1 gives
            // {"a":1}.
            String json = new JSONObject(customFields).toString();

            if(json != null && json.length() > 0) {
                // getBytes uses the default charset, which is UTF-8 on Android.
                byte[] jsonBytes = json.getBytes();
                multipartBodyBuilder.addFormDataPart("attach", "customfields.json", RequestBody.create(JSON_MEDIA_TYPE, jsonBytes, 0, jsonBytes.length));
            }
        }

        return multipartBodyBuilder.build();
    }

    /**
     * Creates a HTTP request to send Feedback
     * @param context Context object that will be used to fetch bcookie
     *                information to be submitted with the Feedback.
     *                Note: A null value for Context is not expected here.
     *
     * @param feedback The Feedback object to be submitted.
     *                 Note: A null value for Feedback is not expected here.
     * @return A HTTP request that will be used to send Feedback
     */
    public static Request createRequest(@NonNull Context context, @NonNull Feedback feedback) throws IllegalStateException {
        // @NonNull is not enforced at run time, so the null check is still needed; FeedbackSender
        // catches this exception and reports it through onError.
        if(context == null || feedback == null) {
            throw new IllegalStateException("Unable to create request. Context and Feedback object cannot be null.");
        }

        // HttpUrl.get throws IllegalArgumentException when the configured host is not a valid http
        // or https URL; the three segments then give the host followed by /api/v2/feedback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(FeedbackManager.getInstance().getFeedbackHost()).newBuilder();
        HttpUrl url = urlBuilder
                .addPathSegment("api")
                .addPathSegment("v2")
                .addPathSegment("feedback")
                .build();

        Properties properties = new Properties();
        properties.put("ConfigOptionTargetingOptOut", false);

        // The application context is passed to the cookie provider rather than the given context.
        CookieData cookieData = BCookieProviderFactory.getConfiguredDefault(context.getApplicationContext(), properties).getCookieData();
        String bCookieValue = null;
        if(cookieData != null) {
            HttpCookie httpCookie = cookieData.bCookie;
            if(httpCookie != null) {
                bCookieValue = httpCookie.getValue();
            }
        }

        // Normalizes the cookie header to the "B=" form, e.g. "abc" becomes "B=abc". A value
        // already starting with "B=" is left unchanged.
        // Without a B-cookie the report goes without the cookie header.
        if(bCookieValue != null && !bCookieValue.startsWith("B=")) {
            bCookieValue = "B=" + bCookieValue;
        }

        // Building the body here runs the bitmap compression and JSON work on the calling thread,
        // which is a background thread when called from FeedbackSender.
        Request.Builder requestBuilder = new Request.Builder()
               .url(url)
               .post(buildMultipartBody(context, feedback))
               .header("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
        if(bCookieValue != null) {
            requestBuilder.addHeader("cookie", bCookieValue);
        }

        return requestBuilder.build();
    }
}
