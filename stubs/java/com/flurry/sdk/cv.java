package com.flurry.sdk;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): a listener of the SDK's dispatcher.
 */
public interface cv<T extends cu> {
    void a(T event);
}
