package com.flurry.sdk;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): base of a marketing push channel (ADM). No push service is reached.
 */
public class fe {
    protected fe() {
    }
}
