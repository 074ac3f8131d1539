/*
 * Uploads queued analytics files to an HTTPS endpoint and reports each outcome to observers. A
 * TransferManager hands over a FileToBeUploadedData through onReceived, and uploadFile schedules
 * the work on the provider's queue. VNodeDataProvider reads the file as JSON, and its body is then
 * POSTed with user agent, cookie and marker headers. The endpoint URL, user agent and TLS socket
 * factory are built by init, which is reached only through forceRefresh; uploadFile reads yqlUrl
 * and userAgent, which stay null until that has run. lastUploadSucceeded, uploadCount and cookies
 * are shared by all queued tasks.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.newyi13n.R;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class Uploader extends ProviderBase implements
        Observer.OnDataChangeObserver {
    public static final String TAG = "Uploader";

    /**
     * Base endpoint URL without the per-request up and try parameters; built once by buildYqlUrl
     * and reused for every upload.
     */
    private String yqlUrl;

    private String userAgent;

    /**
     * Set only after all three init steps have run, so a later forceRefresh does not rebuild the
     * URL, user agent or TLS setup.
     */
    private boolean initialized = false;

    /**
     * Picks the delay for the next upload: true gives 0 ms and false gives 5000 ms. It starts
     * true, so the first upload goes at once, and becomes false after a non-200 response or any
     * exception.
     */
    private boolean lastUploadSucceeded = true;

    /**
     * Sent as the up parameter and incremented on every attempt, failed ones included, so attempts
     * are numbered 1, 2, 3 and so on for the life of this instance.
     */
    private int uploadCount = 1;

    private VNodeDataProvider vNodeDataProvider;
    private BCookieProvider bCookieProvider;

    /**
     * Extra cookies set through setCookieValue; before each upload they are added to the cookie
     * provider's store and decide the X-YT header.
     */
    private Map<String, String> cookies;

    public Uploader(QueueBase commandQueue, Properties properties,
            Context context, VNodeDataProvider provider,
            BCookieProvider cookieProvider) {
        super(TAG, commandQueue, properties, context);

        this.vNodeDataProvider = provider;
        this.bCookieProvider = cookieProvider;

        cookies = new HashMap<>();
    }

    private void init() {
        // check if it is already initialized
        if (initialized) {
            return;
        }

        initSsl();
        buildYqlUrl();
        buildUserAgent();

        initialized = true;
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
        // Runs on the provider's queue, so initialization is ordered with upload tasks queued
        // after it; the callback always gets 0.
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Trigger immediate initialization, in case it hasn't
                // been done yet.
                init();

                if (refreshCallback != null) {
                    refreshCallback.onCompleted(0);
                }
            }
        });
    }

    @Override
    public void onReceived(final ProviderBase producer,
            DataCapsuleBase dataCapsule) {
        // Only TransferManager notifications count as upload missions, and the capsule is cast
        // without a check, so that producer must send FileToBeUploadedData.
        if (producer instanceof TransferManager) {
            Logger.d(TAG, "New mission comes for uploader");
            final FileToBeUploadedData mission = (FileToBeUploadedData) dataCapsule;
            Logger.d(TAG, "Begin transferrring file" + mission.mFileName);
            runAsync(new Runnable() {
                @Override
                public void run() {
                    // if last upload succeeded, we initiate an upload
                    // immediately; otherwise, we initiate an upload with 5
                    // seconds delay.
                    if (lastUploadSucceeded) {
                        // The mission's retry counter is passed through so that a retried upload
                        // carries a try parameter in its URL.
                        uploadFile(mission.mFileName, 0, mission.mRetryCounter);
                    } else {
                        uploadFile(mission.mFileName, 5000, mission.mRetryCounter);
                    }
                }
            });
        }
        else {
            Logger.e(TAG, "Unknown notification received");
        }
    }

    /**
     * Queued through runAsync so that changes to the map are ordered with the upload tasks that
     * iterate it; a null or empty value deletes the cookie, so setCookieValue("Y", "") stops Y
     * from being added to later uploads.
     */
    protected void setCookieValue(final String cookieName, final String cookieValue) {
        runAsync(new Runnable(){
            @Override
            public void run() {
                if(Utils.isEmpty(cookieValue)) {
                    // We always accept the last value set
                    cookies.remove(cookieName);
                }
                else {
                    // We always accept the last value set
                    cookies.put(cookieName, cookieValue);
                }
            }
        });
    }

    /**
     * Example: appname "News" and appvers "2.1" give "AnalyticsMobile/1.0 (News; 2.1); (Linux; U;
     * Android " followed by the OS release, "; ", the product name, " Build/", the OS version
     * number and ");". A missing appname becomes "not set", and a missing appvers falls back to
     * the version read from the Context.
     */
    private void buildUserAgent() {
        String appname = mProperties.getProperty("appname");
        if (Utils.isEmpty(appname)) {
            appname = "not set";
        }

        String appvers = mProperties.getProperty("appvers");
        if (Utils.isEmpty(appvers)) {
            appvers = Utils.getAppVersion(mContext);
        }

        String AppVersionNum = Utils.getOSVersionNum();

        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append("AnalyticsMobile/1.0 (");
        userAgentBuilder.append(appname);
        userAgentBuilder.append("; ");
        userAgentBuilder.append(appvers);
        userAgentBuilder.append("); (Linux; U; Android ");
        userAgentBuilder.append(Build.VERSION.RELEASE);
        userAgentBuilder.append("; ");
        userAgentBuilder.append(Build.PRODUCT);
        userAgentBuilder.append(" Build/");
        userAgentBuilder.append(AppVersionNum);
        userAgentBuilder.append(");");
        userAgent = userAgentBuilder.toString();
    }

    /**
     * Chooses the host from devmode: null means PROD and the production host; STAGING or DEBUG
     * mean staging; MANUAL reads __overridable_yql_server and falls back to production when that
     * is empty; any other value uses the production host but is still sent as yhlEnv.
     */
    private void buildYqlUrl() {
        String server = "staging.analytics.example";
        String devMode = mProperties.getProperty("devmode");

        // determine devMode
        if (devMode == null) {
            devMode = YI13N.DevMode.PROD.toString();
            server = "analytics.example";
        } else if (devMode.equals(YI13N.DevMode.STAGING.toString()) ||
                devMode.equals(YI13N.DevMode.DEBUG.toString())) {
            server = "staging.analytics.example";
        } else if (devMode.equals(YI13N.DevMode.MANUAL.toString())) {
            server = mProperties.getProperty("__overridable_yql_server");

            if (Utils.isEmpty(server)) {
                Logger.e(
                        TAG,
                        "Invalid setting for YI13N.OVERRIDABLE_YQL_SERVER.  Must be non-null and non-empty string.  Setting YQL destination as production.");
                server = "analytics.example";
            }
        } else {
            server = "analytics.example";
        }

        // A non-empty string resource replaces whichever host was chosen above, in every mode,
        // while yhlEnv and the MANUAL-only parameters still follow the devmode property.
        String overriddenUrl = mContext.getString(R.string.ANALYTICS_ENDPOINT_URL);
        if (!Utils.isEmpty(overriddenUrl)) {
            Logger.d(TAG,
                    "yql host is set to" + overriddenUrl);
            server = overriddenUrl;
        }

        // build YQL url
        StringBuilder yqlUrlBuilder = new StringBuilder(256);
        yqlUrlBuilder.append("https://");
        yqlUrlBuilder.append(server);
        yqlUrlBuilder.append("/v1/public/yql?format=json");
        yqlUrlBuilder.append("&yhlCompressed=true");
        // The timestamp is taken once, when the URL is built, so every upload from this instance
        // carries the same yhlBTMS value.
        yqlUrlBuilder.append("&yhlClient=app&yhlBTMS=")
                .append(System.currentTimeMillis());
        yqlUrlBuilder.append("&yhlURLEncoded=0");
        yqlUrlBuilder.append("&yhlEnv=").append(devMode);
        yqlUrlBuilder.append("&yhlVer=1");
        yqlUrlBuilder.append("&cacheAsyncByDefault=true");

        // A null devmode was replaced with PROD above, so only an explicit MANUAL setting adds the
        // debug and diagnostics flags.
        if (YI13N.DevMode.MANUAL.toString().equals(devMode)) {
            yqlUrlBuilder.append("&debug=true");
            yqlUrlBuilder.append("&diagnostics=true");
        }

        yqlUrl = yqlUrlBuilder.toString();

        Logger.d(TAG, "YQL URL is " + yqlUrl);
    }

    /**
     * Waits delay ms through runAfter, then asks VNodeDataProvider for the file's JSON; its
     * callback moves back onto this provider's queue with runAsync, so the network call and the
     * updates to shared fields run there, never on the reader's thread.
     */
    private void uploadFile(String fileName, long delay, final int retryCounter) {
        // warning: this will block for the thread because of the scanner

        final Uploader uploader = this;
        // A final copy is needed because the anonymous Runnable and callback capture the file
        // name.
        final String fileNameCopy = fileName;
        runAfter(new Runnable() {
            @Override
            public void run() {
                vNodeDataProvider.getJsonFromFile(fileNameCopy, new Callback.FileContentReadCallback() {
                    @Override
                    public void onCompleted(final int statusCode, final JSONObject fileContent) {
                        uploader.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                // report -1 if the file could not be read as JSON
                                if (fileContent == null) {
                                    Logger.d(TAG, "File is corrupted");
                                    FileUploadStatusData data = new FileUploadStatusData(
                                            fileNameCopy, -1,
                                            "File has been corrupted");
                                    for (Observer.OnDataChangeObserver observer : mObservers) {
                                        observer.onReceived(uploader, data);
                                    }
                                    return;
                                }

                                // optString gives an empty string when the key is absent, so a
                                // file without body posts an empty request instead of failing.
                                String body = fileContent.optString("body");

                                Logger.d(TAG, "Post body is " + body);

                                // The _di value is sent as the X-YDI header, but only when it is
                                // non-empty.
                                String X_YDI = fileContent.optString("_di");

                                // check cookie store -- now only check the value of Y and T
                                CookieStore cookieStore = bCookieProvider.getCookieData().cookieStore;

                                boolean isYCookieSent = false;
                                boolean isTCookieSent = false;

                                for(String cookieName: cookies.keySet()) {
                                    cookieStore.add(null, new HttpCookie(cookieName, cookies.get(cookieName)));

                                    if(cookieName.equalsIgnoreCase("Y")) {
                                        isYCookieSent = true;
                                    }

                                    if(cookieName.equalsIgnoreCase("T")) {
                                        isTCookieSent = true;
                                    }
                                }

                                // The marker reflects only names in the local map, compared
                                // ignoring case: Y alone gives 1, T alone 2, both 3, neither 0,
                                // whatever the store already held.
                                String X_YT;
                                if(isYCookieSent && !isTCookieSent) {
                                    X_YT = "1";
                                }
                                else if(!isYCookieSent && isTCookieSent) {
                                    X_YT = "2";
                                }
                                else if(isYCookieSent && isTCookieSent) {
                                    X_YT = "3";
                                }
                                else {
                                    X_YT = "0";
                                }

                                // The header is generated for the base URL, so which stored
                                // cookies match depends on its host and path, not on the up and
                                // try parameters.
                                String cookieHeader = BCookieProviderFactory.generateCookieHeader(cookieStore, Uri.parse(yqlUrl));

                                // send POST
                                HttpsURLConnection urlConnection = null;
                                OutputStream os = null;
                                BufferedWriter bw = null;
                                Scanner scanner = null;

                                String responseStr = "";

                                int responseCode = 0;
                                try {
                                    // Example: with uploadCount 4 and retryCounter 2 the request
                                    // goes to yqlUrl plus "&up=4&try=2" and uploadCount becomes 5;
                                    // with retryCounter 0 the try parameter is left out.
                                    StringBuilder urlStringBuilder = new StringBuilder();
                                    urlStringBuilder.append(yqlUrl);
                                    urlStringBuilder.append("&up=")
                                            .append(uploadCount);
                                    uploadCount++;

                                    // append retry counter if the request is a retry request
                                    if (retryCounter != 0) {
                                        urlStringBuilder.append("&try=")
                                                .append(retryCounter);
                                    }

                                    URL url = new URL(urlStringBuilder.toString());

                                    Logger.d(TAG, "Endpoint URL is " + urlStringBuilder.toString());

                                    urlConnection = (HttpsURLConnection) url.openConnection();
                                    urlConnection.setDoInput(true);
                                    urlConnection.setDoOutput(true);
                                    // The read timeout is 10 seconds; a slower server response
                                    // throws and is handled as a failed upload.
                                    urlConnection.setReadTimeout(10000);
                                    urlConnection.setRequestMethod("POST");

                                    urlConnection.setRequestProperty("Content-Type",
                                            "application/x-www-form-urlencoded");
                                    urlConnection.setRequestProperty("User-Agent",
                                            userAgent);
                                    urlConnection.setRequestProperty("X-GUC", "1");
                                    if (!Utils.isEmpty(X_YDI)) {
                                        urlConnection.setRequestProperty("X-YDI",
                                                X_YDI);
                                        Logger.d(TAG, "X_YDI is set to " + X_YDI);
                                    }

                                    if (!Utils.isEmpty(cookieHeader)) {
                                        urlConnection.setRequestProperty("Cookie",
                                                cookieHeader);
                                        Logger.d(TAG, "Cookie header is set");
                                    }

                                    // tells the server which of the Y and T cookies are sent
                                    urlConnection.setRequestProperty("X-YT",
                                            X_YT);

                                    os = urlConnection.getOutputStream();
                                    bw = new BufferedWriter(
                                            new OutputStreamWriter(os, "UTF-8"));
                                    bw.write(body);
                                    bw.flush();
                                    responseCode = urlConnection
                                            .getResponseCode();

                                    // Any status other than 200, including other 2xx codes, reads
                                    // the error stream and marks the upload as failed, so the next
                                    // upload waits 5 seconds.
                                    StringBuilder sb = new StringBuilder();
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        scanner = new Scanner(urlConnection.getInputStream());
                                        lastUploadSucceeded = true;
                                    } else {
                                        scanner = new Scanner(urlConnection.getErrorStream());
                                        lastUploadSucceeded = false;
                                    }

                                    while (scanner.hasNextLine()) {
                                        sb.append(scanner.nextLine());
                                    }
                                    responseStr = sb.toString();
                                } catch (Exception e) {
                                    // If the failure happens before getResponseCode returns,
                                    // observers receive code 0 and an empty response text.
                                    lastUploadSucceeded = false;
                                    Logger.e(TAG, "Error happened when uploading to YQL" +
                                            e.toString());
                                } finally {
                                    // clean up
                                    if (bw != null) {
                                        // Close errors are ignored so that the remaining cleanup
                                        // still runs.
                                        try {
                                            bw.close();
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (Exception e) {

                                        }
                                    }

                                    // The connection is disconnected before the scanner is closed;
                                    // both are released whether or not the request succeeded.
                                    if (urlConnection != null) {
                                        urlConnection.disconnect();
                                    }
                                    if(scanner != null) {
                                        scanner.close();
                                    }
                                }

                                // report the HTTP status
                                Logger.d("Upload done", responseStr);
                                // Reached after success and after exceptions alike, so each
                                // attempt on a readable file ends with one status notification per
                                // observer.
                                FileUploadStatusData data = new FileUploadStatusData(
                                        fileNameCopy, responseCode, responseStr);
                                for (Observer.OnDataChangeObserver observer : mObservers) {
                                    observer.onReceived(uploader, data);
                                }
                            }
                        });
                    }
                });
            }
        }
        , delay);
    }

    /**
     * SSLContext.init with null arguments uses the platform's default key managers, trust managers
     * and random source. The factory becomes the process-wide default for every HttpsURLConnection
     * opened afterwards, not only this class's. Failures are only logged, leaving the previous
     * default in place.
     */
    private void initSsl() {
        try {
            // default TLS context with the platform's key and trust managers
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "Https initialization error", e);
        } catch (KeyManagementException eKM) {
            Logger.e(TAG, "Https initialization error", eKM);
        } catch (Exception e) {
            Logger.e(TAG, "Https initialization error", e);
        }
    }

}
