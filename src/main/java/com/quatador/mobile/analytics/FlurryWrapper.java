/*
 * Thin instance layer over static FlurryAgent calls, so FlurryProvider reaches the SDK through an
 * object it holds. Each method forwards straight to FlurryAgent. logSingleParamEvent uses
 * paramName both as the event name and as the single key, and sends null params when val is null.
 */
package com.quatador.mobile.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps the logEvent and endTimeEvent calls from the Flurry SDK.
 */
class FlurryWrapper {
    FlurryWrapper() {

    }

    void logTimedEvent(String name, Map<String, String> params, boolean enabled) {
        FlurryAgent.logEvent(name, params, enabled);
    }

    void logEvent(String name, Map<String, String> params) {
        FlurryAgent.logEvent(name, params);
    }

    void endTimedEvent(String name, Map<String, String> params) {
        FlurryAgent.endTimedEvent(name, params);
    }

    void setVersionName(final String versionName) {
        FlurryAgent.setVersionName(versionName);
    }

    void setReportLocation(final boolean reportLocation) {
        FlurryAgent.setReportLocation(reportLocation);
    }

    void logSingleParamEvent(String paramName, String val) {
        Map<String, String> params = null;
        if (val != null) {
            params = new HashMap<String, String>();
            params.put(paramName, val);
        }
        FlurryAgent.logEvent(paramName, params);
    }
}
