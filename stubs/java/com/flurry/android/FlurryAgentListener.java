package com.flurry.android;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): told when a session starts.
 */
public interface FlurryAgentListener {
    void onSessionStarted();
}
