/*
 * Sends Snoopy events and global params to the Flurry SDK through a FlurryWrapper. The constructor
 * configures and builds the Flurry agent. track maps each event type to a Flurry call, limits its
 * stringified params with AnalyticsUtils.limitSortedMap, and adds a screen name or bcookie for
 * some types. Flurry has no global params, so setStringParam and setIntParam log a GlobalParam
 * event instead. When a Flurry session starts, the Flurry session id is also pushed to YI13N as a
 * batch param.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryModule;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code AnalyticsProvider} implementation for Flurry.
 */
class FlurryProvider implements AnalyticsProvider {

    /**
     * Package-visible instance, so SDK calls go through one object that can be replaced instead of
     * through static FlurryAgent calls.
     */
    FlurryWrapper flurry = new FlurryWrapper();

    FlurryProvider(Context context, String apikey, YSNSnoopy.YSNLogLevel logLevel, YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled, String versionName, List<FlurryModule> modules,
                   boolean reportLocation, boolean includeBackgroundSessionsInMetrics,
                   Consent androidConsent) {

        // Without a key, the error is logged and nothing else is set up, so this instance never
        // builds the agent.
        if (apikey == null) {
            AnalyticsUtils.logError(new IllegalArgumentException("Cannot initialize without API key"), environment);
            return;
        }

        // Flurry logging is on at the Basic level and above.
        boolean enableLog = (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal());

        // Falls back to the installed package's version when no version name was supplied.
        if (TextUtils.isEmpty(versionName)) {
            versionName = getAppVersion(context);
        }
        // The version name and location reporting are set on the agent before build is called.
        flurry.setVersionName(versionName);

        FlurryAgent.Builder builder = new FlurryAgent.Builder()
                .withLogEnabled(enableLog)
                .withPulseEnabled(pulseEnabled)
                .withIncludeBackgroundSessionsInMetrics(includeBackgroundSessionsInMetrics)
                .withConsent(androidConsent)
                .withCaptureUncaughtExceptions(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        YI13N yi13n = Yi13nHolder.getInstance();
                        if (yi13n != null) {
                            // Tags YI13N batches with the current Flurry session id each time a
                            // Flurry session starts.
                            yi13n.setBatchParam("_flsess", FlurryAgent.getSessionId());
                        }
                    }
                });
        if (modules != null) {
            for (FlurryModule module : modules) {
                builder.withModule(module);
            }
        }
        flurry.setReportLocation(reportLocation);
        builder.build(context, apikey);
    }

    public void track(SnoopyEvent event) {
        // A null result is replaced by an empty map, so the cases below can add keys.
        Map<String, String> p = AnalyticsUtils.stringifyValues(event.params);
        if (p == null) {
            p = new HashMap<>();
        }

        switch (event.type) {
            case STANDARD:
            case NOTIFICATION:
                // Params are limited against the event's tags to 10 entries for plain and
                // notification events.
                p = AnalyticsUtils.limitSortedMap(p, event.tags, 10);
                flurry.logEvent(event.name, p);
                break;
            case SCREENVIEW:
                // Passing 9 rather than 10 leaves room for the screen_name key put next. Every
                // screen view is logged under the single Flurry name ScreenView.
                p = AnalyticsUtils.limitSortedMap(p, event.tags, 9);
                p.put("screen_name", event.name);
                flurry.logEvent("ScreenView", p);
                break;
            case LIFECYCLE:
                p = AnalyticsUtils.limitSortedMap(p, event.tags, 9);
                // bcookie is added after limiting, in the same way as screen_name above.
                p.put("bcookie", BCookieManager.getBCookieValue());
                flurry.logEvent(event.name, p);
                break;
            case TIMED_START:
                p = AnalyticsUtils.limitSortedMap(p, event.tags, 10);
                // A TIMED_START event that is not a TimedEvent is dropped without any Flurry call.
                if (event instanceof TimedEvent) {
                    TimedEvent timedEvent = ((TimedEvent) event);
                    // The event's enabled flag is passed as Flurry's timed argument.
                    flurry.logTimedEvent(event.name, p, timedEvent.isEnabled());
                }
                break;
            case TIMED_END:
                p = AnalyticsUtils.limitSortedMap(p, event.tags, 10);
                // Ends the Flurry timed event that has the same name.
                flurry.endTimedEvent(event.name, p);
                break;
            default:
                break;
        }

        if (event.params != null && event.params.size() > 10) {
            List<String> overflowList = event.tags;
        }
    }

    /**
     * Set a Flurry param that should be sent for every call.
     * <p>
     * Flurry API only allows setting of event parameters.  So we log an event and set the param for that event.
     *
     * @param key   key
     * @param value string value
     */
    public void setStringParam(String key, String value) {
        // Each call logs a separate GlobalParam event that carries only this key.
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        flurry.logEvent("GlobalParam", params);
    }

    public void setIntParam(java.lang.String key, java.lang.Integer value) {
        // A null value sends the GlobalParam event with null params instead of the key.
        Map<String, String> params = null;
        if (value != null) {
            params = new HashMap<String, String>();
            params.put(key, String.valueOf(value));
        }
        flurry.logEvent("GlobalParam", params);
    }

    /**
     * Get the application version name
     *
     * @param context - context
     * @return the application version name
     */
    private String getAppVersion(Context context) {
        String versionString = null;

        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        // For example, name 1.4 with code 12 gives "1.4 (12)". Code 0 gives the
                        // name alone, which may be null. A null name with a nonzero code leaves
                        // the result null.
                        if (packageInfo.versionName != null && packageInfo.versionCode != 0) {
                            versionString = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
                        } else if (packageInfo.versionCode == 0) {
                            versionString = packageInfo.versionName;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays unknown
            } catch (Exception e) {
                // A DeadObjectException from the package manager is swallowed, giving null. Any
                // other exception propagates to the constructor.
                if (!(e instanceof DeadObjectException)) {
                    throw e;
                }

            }
        }

        return versionString;
    }

    /**
     * See AnalyticsProvider.getId().
     */
    public int getId() {
        // Flurry's provider id, which must differ from every other provider's id, such as 2 for
        // the YI13N provider.
        return 1;
    }
}
