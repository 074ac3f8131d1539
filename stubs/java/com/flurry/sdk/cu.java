package com.flurry.sdk;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): an event of the SDK's dispatcher, by name.
 */
public class cu {
    public final String name;

    public cu(String name) {
        this.name = name;
    }
}
