package com.flurry.android;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): an add-on module handed to FlurryAgent.Builder.
 */
public interface FlurryModule {
}
