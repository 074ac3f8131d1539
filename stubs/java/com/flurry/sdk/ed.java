package com.flurry.sdk;

import android.content.Context;

import com.flurry.android.FlurryAgentListener;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): sessions: starting one (when none runs) makes a new session id and tells the agent's
 * listener; background sessions are started and ended by the bridge.
 */
public final class ed {
    private static final ed INSTANCE = new ed();
    private FlurryAgentListener listener;
    private String sessionId;
    private boolean backgroundSession;

    public static ed a() {
        return INSTANCE;
    }

    public synchronized void setListener(FlurryAgentListener listener) {
        this.listener = listener;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public void a(Context context, String ownerTag) {
        FlurryAgentListener started = null;
        synchronized (this) {
            if (sessionId == null) {
                sessionId = Long.toString(System.currentTimeMillis());
                started = listener;
                db.a(3, "FlurrySession", "session " + sessionId + " started by " + ownerTag);
            }
        }
        if (started != null) {
            started.onSessionStarted();
        }
    }

    public void a(Context context, boolean background, boolean notify) {
        synchronized (this) {
            backgroundSession = background;
        }
        a(context, "background");
    }

    public synchronized void b(Context context, boolean background, boolean notify) {
        if (backgroundSession) {
            db.a(3, "FlurrySession", "session " + sessionId + " ended");
            sessionId = null;
            backgroundSession = false;
        }
    }
}
