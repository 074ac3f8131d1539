/*
 * Keeps settings and logs events on the device only, unlike the real agent, which reports sessions
 * and events to the vendor's servers.
 */
package com.flurry.android;

import android.content.Context;

import com.flurry.sdk.ck;
import com.flurry.sdk.db;
import com.flurry.sdk.ed;
import com.flurry.sdk.eg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the agent. build() keeps the context and starts a session; events and settings are
 * logged on this device only, nothing is sent.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static final class Builder {
        private boolean logEnabled;
        private boolean pulseEnabled;
        private boolean includeBackgroundSessionsInMetrics;
        private boolean captureUncaughtExceptions;
        private Consent consent;
        private FlurryAgentListener listener;
        private final List<FlurryModule> modules = new ArrayList<>();

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withPulseEnabled(boolean enabled) {
            pulseEnabled = enabled;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            includeBackgroundSessionsInMetrics = include;
            return this;
        }

        public Builder withConsent(Consent consent) {
            this.consent = consent;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Modules are collected, but build() never passes them on, so none is started, unlike in
         * the real SDK.
         */
        public Builder withModule(FlurryModule module) {
            modules.add(module);
            return this;
        }

        public void build(Context context, String apiKey) {
            db.setEnabled(logEnabled);
            eg.a().a("apiKey", apiKey);
            eg.a().a("ProtonEnabled", pulseEnabled);
            eg.a().a("includeBackgroundSessionsInMetrics", includeBackgroundSessionsInMetrics);
            // This is only stored as a setting; no crash handler is installed here.
            eg.a().a("captureUncaughtExceptions", captureUncaughtExceptions);
            eg.a().a("consent", consent);
            ck.init(context.getApplicationContext());
            ed.a().setListener(listener);
            ed.a().a(context, TAG);
        }
    }

    public static String getSessionId() {
        return ed.a().getSessionId();
    }

    public static void logEvent(String name, Map<String, String> params) {
        db.a(3, TAG, "event " + name + " " + params);
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        db.a(3, TAG, (timed ? "timed event " : "event ") + name + " " + params);
    }

    public static void endTimedEvent(String name, Map<String, String> params) {
        db.a(3, TAG, "end timed event " + name + " " + params);
    }

    public static void setVersionName(String versionName) {
        eg.a().a("versionName", versionName);
    }

    public static void setReportLocation(boolean reportLocation) {
        eg.a().a("reportLocation", reportLocation);
    }

    public static void setUserId(String userId) {
        eg.a().a("userId", userId);
    }

    private FlurryAgent() {
    }
}
