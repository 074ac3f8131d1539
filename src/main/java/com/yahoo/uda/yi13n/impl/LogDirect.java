/*
 * Sends single analytics events straight to a server as HTTPS GET requests, separate from the
 * batched path. Every entry point queues its work with runAsync on the actor's queue. The
 * constructor queues the storing of providers and properties. forceRefresh must then run init,
 * which builds the user agent, picks the host and reads the sampling value; sendEvent never calls
 * init, so until then geoServer and userAgent stay null and samplingValue stays 0. sendEvent
 * checks sampling and reachability, builds the query from global, page and transfer/device/app
 * params, adds cookies and headers, then makes up to three attempts through sendWithRetry. If the
 * network is unreachable or no attempt returns 200, non-internal events are re-logged through the
 * default logEvent path by fallbackLog.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.InputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class LogDirect extends Actor {

    public static final String TAG = "LogDirect";

    /**
     * Sequence number sent as _gsqno. It starts at 1 and goes up once for each event that gets
     * past sampling and reachability, even when the send later fails.
     */
    private long gsqNo = 1;
    private long appSpid;
    private BCookieProvider cookieProvider;
    private DeviceDataProvider deviceDataProvider;
    private VNodeDataProvider vNodeDataProvider;
    private AppDataProvider appDataProvider;
    private ReachabilityDataProvider networkStateDataProvider;
    private Properties properties;
    private Context context;
    private String userAgent;
    private boolean initialized = false;
    /**
     * An event is sent only when this is below its sampleRate. For example, with samplingValue 30,
     * sampleRate 50 sends and sampleRate 30 drops the event.
     */
    private int samplingValue = 0;

    private String geoServer;
    /**
     * Extra cookies from setCookieValue, copied into the provider's cookie store on every send;
     * the names Y and T also decide the X-YT header.
     */
    private Map<String, String> cookies = new HashMap<String, String>();

    public LogDirect(QueueBase queue, final ReachabilityDataProvider networkStateDataProvider, final BCookieProvider cookieProvider, final AppDataProvider appDataProvider,
                     final DeviceDataProvider deviceDataProvider, final VNodeDataProvider vNodeDataProvider, final Properties properties, final Context context) {
        super(TAG, queue);
        runAsync(new Runnable() {
            @Override
            public void run() {
                LogDirect.this.networkStateDataProvider = networkStateDataProvider;
                LogDirect.this.cookieProvider = cookieProvider;
                LogDirect.this.appDataProvider = appDataProvider;
                LogDirect.this.deviceDataProvider = deviceDataProvider;
                LogDirect.this.vNodeDataProvider = vNodeDataProvider;
                LogDirect.this.properties = properties;
                LogDirect.this.context = context;
                // Long.parseLong throws NumberFormatException if "appspid" is missing or not
                // numeric, and this happens on the queue, not in the constructor.
                LogDirect.this.appSpid = Long.parseLong(LogDirect.this.properties.getProperty("appspid"));
            }
        });
    }

    private void init() {
        // Only the first call does any work. Later forceRefresh calls just report completion, so
        // the sampling value is read only once.
        if (initialized) {
            return;
        }

        buildUserAgent();
        loadGeoServer();

        this.samplingValue = vNodeDataProvider.getSamplingValue();
        Logger.d(TAG, "SamplingValue has been set to " + this.samplingValue);

        initialized = true;
    }

    protected void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                init();

                if (refreshCallback != null) {
                    // Completion is always reported with status 0.
                    refreshCallback.onCompleted(0);
                }
            }
        });
    }

    /**
     * hostName replaces geoServer as the URL authority, and the fallback records it as
     * logDirectHostName.
     */
    protected void logDirectEvent(final String eventName, final PageParams pp, final JSONObject gp, final int sampleRate, final int ts, final int ms, final String hostName) {
        runAsync(new Runnable() {

            @Override
            public void run() {
                sendEvent(0, appSpid, eventName, pp, gp, ts, ms, sampleRate, hostName, false);
            }
        });
    }

    protected void logInternal(final String s, final PageParams pp, final JSONObject gp, final int sampleRate, final int ts, final int ms) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isEmpty(s)) {
                    // pp must be non-null whenever s is non-empty.
                    pp.addPair("_err_rs", s);
                }

                // Internal error events use a fixed sid, so appSpid goes out as _appsid;
                // system=true means a failed send is not re-logged.
                sendEvent(1197767039L, appSpid, "YI13NException", pp, gp, ts, ms, sampleRate, null, true);
            }
        });
    }


    protected void logInternalEvent(final String s, final PageParams pp, final JSONObject gp, final int sampleRate, final int ts, final int ms) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                sendEvent(1197767039L, appSpid, s, pp, gp, ts, ms, sampleRate, null, true);
            }
        });
    }


    protected void setCookieValue(final String key, final String value) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // An empty value deletes the key, so setCookieValue(key, "") removes that cookie
                // from later sends.
                if (Utils.isEmpty(value)) {
                    cookies.remove(key);
                } else {
                    cookies.put(key, value);
                }
            }
        });
    }

    /**
     * If appname is "Foo" and appvers is "2.1", the result is "ExampleMobile/1.0 (Foo; 2.1);
     * (Linux; U; Android <release>; <product> Build/<os num>);". An empty appvers falls back to
     * the installed app version.
     */
    private void buildUserAgent() {
        String appName = properties.getProperty("appname");
        if (Utils.isEmpty(appName)) {
            appName = "not set";
        }

        String version = properties.getProperty("appvers");
        if (Utils.isEmpty(version)) {
            version = Utils.getAppVersion(context);
        }

        String androidOS = Utils.getOSVersionNum();

        userAgent = "ExampleMobile/1.0" + " (" + appName + "; " + version
                + "); (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.PRODUCT
                + " Build/" + androidOS + ");"
        ;
    }


    protected void logDirectEvent(final String eventName, final PageParams pp, final JSONObject gp, final int sampleRate, final int ts, final int ms) {
        runAsync(new Runnable() {

            @Override
            public void run() {
                sendEvent(0, appSpid, eventName, pp, gp, ts, ms, sampleRate, null, false);
            }
        });
    }

    private void loadGeoServer() {
        // A non-empty override property wins over the default host.
        String geoServerProperties = properties.getProperty("__overridable_geo_server");
        if (!Utils.isEmpty(geoServerProperties)) {
            this.geoServer = geoServerProperties;
        } else {
            this.geoServer = "geo.example";
        }
    }

    private void fallbackLog(long sid, long appSpid, String url, PageParams pp, int ts, int sampleRate, final String hostName, boolean internal) {
        // Internal (system) events are dropped here instead of being re-logged.
        if (internal) {
            return;
        }
        //For Network related errors
        PageParams _pp = new PageParams();

        if (!Utils.isEmpty(hostName)) {
            _pp.addPair("logDirectHostName", hostName);
        }

        // sid 0 means the app's own space: appSpid becomes the sid and _appsid is left out,
        // matching the s/_appsid rule in sendEvent.
        if (sid == 0) {
            sid = appSpid;
        } else {
            _pp.addPair("_appsid", new Long(appSpid));
        }

        _pp.addPair("_err_rs", "LogDirect network unreachable");
        _pp.addPair("_fallback", 1);
        // The caller's page params are merged in after the fallback marker pairs.
        Utils.addToPageParams(_pp, pp);

        Logger.d(TAG, "LogDirect fails due to network reason. Fallback to use normal logEvent");

        try {
            // The parameter named url receives the event name from sendEvent. Any exception from
            // the default logger is caught and only logged.
            YI13NFactory.getDefault().logEvent(sid, url, _pp);
        } catch (Exception e) {
            Logger.e(TAG, "Fallback log event failed");
        }
    }

    private void sendEvent(long sid, long appSpid, String eventName, PageParams pp, JSONObject gp, int ts, int ms, int sampleRate, final String hostName, boolean system) {
        // ">=" drops the event when the two values are equal.
        if (samplingValue >= sampleRate) {
            Logger.d(TAG, "Not sampled! Event will not be sent!");
            return;
        }

        // This reads the provider's cached snapshot without refreshing it, so the check is only as
        // fresh as the last updateData.
        ReachabilityData data = (ReachabilityData) networkStateDataProvider.getData();

        if (!data.mIsNetworkReachable) {
            fallbackLog(sid, appSpid, eventName, pp, ts, sampleRate, hostName, system);
            return;
        }

        Uri.Builder logUrlBuilder = new Uri.Builder();
        if (!Utils.isEmpty(hostName)) {
            logUrlBuilder.scheme("https").encodedAuthority(hostName).appendPath("p");
        } else {
            logUrlBuilder.scheme("https").encodedAuthority(geoServer).appendPath("p");
        }

        // Example: an internal call yields s=1197767039 and _appsid=appSpid, while a direct event
        // (sid 0) yields only s=appSpid.
        if (sid == 0) {
            logUrlBuilder.appendQueryParameter("s", Long.toString(appSpid));
        } else {
            logUrlBuilder.appendQueryParameter("s", Long.toString(sid));
            logUrlBuilder.appendQueryParameter("_appsid", Long.toString(appSpid));
        }

        // Both t and _ts carry the same ts value.
        logUrlBuilder.appendQueryParameter("t", Integer.toString(ts));
        logUrlBuilder.appendQueryParameter("_ts", Integer.toString(ts));
        logUrlBuilder.appendQueryParameter("_ms", Integer.toString(ms));

        // gp is dereferenced without a null check, unlike pp. Pairs that fail the key or value
        // check are skipped silently.
        Iterator<?> itr = gp.keys();
        while (itr.hasNext()) {
            String key = (String) itr.next();

            // outcm is reserved and is only ever emitted from a page-param _E below.
            if (key != null && key.equals("outcm")) {
                Logger.e(TAG, "YI13N ERROR: Invalid page parameter key: outcm. User should never use the key outcm");
                continue;
            }

            String val = gp.optString(key);
            if (Utils.isValidULTKey(key) && Utils.isValidULTValue(val)) {
                logUrlBuilder.appendQueryParameter(key, val);
            }
        }

        if (pp != null) {
            JSONObject json = pp.toJSONObject();
            itr = json.keys();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                String val = json.optString(key);

                if (Utils.isValidULTKey(key) && Utils.isValidULTValue(val)) {
                    // A page-param _E is emitted twice, as outcm and as _E. Uri.Builder appends
                    // rather than replaces, so the eventName _E added later can appear as well.
                    if ("_E".equals(key)) {
                        logUrlBuilder.appendQueryParameter("outcm", val);
                    }

                    logUrlBuilder.appendQueryParameter(key, val);
                }
            }
        }

        // This cookieData is reused later for the X-YDI value.
        CookieData cookieData = cookieProvider.getCookieData();
        PageParams _params = new PageParams();
        Utils.addToPageParams(_params, Utils.createTransferParams(cookieData, -1L));

        Utils.addToPageParams(_params, (ReachabilityData) networkStateDataProvider.getData(), (DeviceData) this.deviceDataProvider.getData(), (AppData) appDataProvider.getData(), properties,
                -1L);
        _params.addPair("_gsqno", gsqNo);
        gsqNo++;

        if (!Utils.isEmpty(eventName)) {
            _params.addPair("_E", eventName);
        }
        // These params skip the key/value checks used above and are appended as validate leaves
        // them.
        _params.validate();

        JSONObject json = _params.toJSONObject();
        itr = json.keys();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            String val = json.optString(key);
            logUrlBuilder.appendQueryParameter(key, val);
        }

        Logger.d(TAG, "URL Preparation done for logDirect");

        //Get Cookies
        CookieStore store = cookieProvider.getCookieData().cookieStore;

        boolean ypresent = false;
        boolean tpresent = false;

        for (String name : cookies.keySet()) {
            store.add(null, new HttpCookie(name, cookies.get(name)));
            if (name.equalsIgnoreCase("Y")) {
                ypresent = true;
            }
            if (name.equalsIgnoreCase("T")) {
                tpresent = true;
            }
        }

        // X-YT encodes which cookies exist, with names matched case-insensitively: 0 neither, 1 Y
        // only, 2 T only, 3 both.
        String XYT = "0";
        if (ypresent && !tpresent) {
            XYT = "1";
        } else if (!ypresent && tpresent) {
            XYT = "2";
        } else if (ypresent && tpresent) {
            XYT = "3";
        }

        // The header is built against the final URL, so the store can match cookies by that host
        // and path.
        String cookieHeader = BCookieProviderFactory.generateCookieHeader(store, Uri.parse(logUrlBuilder.build().toString()));
        String XYDI = cookieData.hashedAdvertiserId;

        Logger.d(TAG, "Cookies Preparation done for logDirect");
        //Make the call and Check the status code

        String urlStr = logUrlBuilder.build().toString();
        Logger.d(TAG, "LogDirect URL : " + urlStr);
        int status = sendWithRetry(urlStr, cookieHeader, XYDI, XYT, 3);
        // sendWithRetry returns only 200 or 0, so 0 here means all three attempts failed.
        if (status != HttpURLConnection.HTTP_OK) {
            fallbackLog(sid, appSpid, eventName, pp, ts, sampleRate, hostName, system);
        }
    }

    /**
     * Recursive retry: counter is the number of attempts left, with no delay between attempts.
     * Each exception or non-200 status uses one attempt, and running out returns 0.
     */
    private int sendWithRetry(String url, String cookieHeader, String XYDI, String XYT, int counter) {
        if (counter == 0) {
            return 0;
        }

        Logger.d(TAG, "Try " + counter + " times to send data to geo");

        int status = 0;
        String responseDump = "";

        HttpsURLConnection myHttpsURLConnection = null;
        Scanner scanner = null;
        StringBuilder sb;
        InputStream in;

        try {
            myHttpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();

            myHttpsURLConnection.setDoInput(true);
            // Only a 10-second read timeout is set; the connect timeout keeps its default.
            myHttpsURLConnection.setReadTimeout(10000);

            myHttpsURLConnection.setRequestMethod("GET");

            myHttpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            myHttpsURLConnection.setRequestProperty("User-Agent", userAgent);
            myHttpsURLConnection.setRequestProperty("X-GUC", "1");
            myHttpsURLConnection.setRequestProperty("X-YT", XYT);

            if (!Utils.isEmpty(XYDI)) {
                myHttpsURLConnection.setRequestProperty("X-YDI", XYDI);
                Logger.d(TAG, "X_YDI is set to " + XYDI);
            }

            if (!Utils.isEmpty(cookieHeader)) {
                myHttpsURLConnection.setRequestProperty("Cookie", cookieHeader);
                Logger.d(TAG, "Cookie header is set to " + cookieHeader);
            }

            myHttpsURLConnection.connect();

            // status stays 0 if an exception is thrown before the response arrives, which counts
            // as a failed attempt.
            status = myHttpsURLConnection.getResponseCode();

            sb = new StringBuilder();
            // The body, or the error body, is read only so it can be logged.
            if (status == HttpURLConnection.HTTP_OK) {
                in = myHttpsURLConnection.getInputStream();
            } else {
                in = myHttpsURLConnection.getErrorStream();
            }

            scanner = new Scanner(in);
            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine());

            }
            responseDump = sb.toString();
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when uploading to GEO", e);
        } finally {
            // The connection and scanner are released on every path, including exceptions.
            if (myHttpsURLConnection != null) {
                myHttpsURLConnection.disconnect();
            }

            if (scanner != null) {
                scanner.close();
            }
        }

        Logger.d(TAG, "Status code : " + status + " Response : " + responseDump);

        if (status != HttpURLConnection.HTTP_OK) {
            return sendWithRetry(url, cookieHeader, XYDI, XYT, counter - 1);
        } else {
            return HttpURLConnection.HTTP_OK;
        }
    }
}
