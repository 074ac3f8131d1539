package com.quatador.mobile.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * What started the session an activity belongs to: its type and name come from the
 * {@link SessionTrigger} extras of the activity's intent; without them a launcher intent counts as
 * {@link SessionTrigger.Type#LAUNCHER}, one with a referrer as {@link SessionTrigger.Type#DEEP_LINK}.
 */
final class SessionInfo {

    private final SessionTrigger.Type sessionType;
    private final String sessionName;

    private SessionInfo(SessionTrigger.Type sessionType, String sessionName) {
        this.sessionType = sessionType;
        this.sessionName = sessionName;
    }

    @NonNull
    static SessionInfo fromActivity(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return new SessionInfo(SessionTrigger.Type.UNKNOWN, "");
        }
        String name = intent.getStringExtra(SessionTrigger.EXTRA_SESSION_TRIGGER_NAME);
        String type = intent.getStringExtra(SessionTrigger.EXTRA_SESSION_TRIGGER_TYPE);
        if (type != null) {
            return new SessionInfo(SessionTrigger.Type.fromValue(type), name == null ? "" : name);
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            return new SessionInfo(SessionTrigger.Type.LAUNCHER, name == null ? "" : name);
        }
        Uri referrer = AnalyticsUtils.getReferrer(activity);
        if (referrer != null) {
            return new SessionInfo(SessionTrigger.Type.DEEP_LINK, name == null ? referrer.toString() : name);
        }
        return new SessionInfo(SessionTrigger.Type.UNKNOWN, name == null ? "" : name);
    }

    String getSessionType() {
        return sessionType.toString();
    }

    String getSessionName() {
        return sessionName;
    }
}
