package com.yahoo.mobile.client.crashmanager.utils;

/**
 * Times a step and logs its duration when done.
 */
public class Stopwatch {
    private final String name;
    private final long start = System.nanoTime();

    public Stopwatch(String name) {
        this.name = name;
    }

    public void done() {
        Log.debug("%s took %d ms", name, (System.nanoTime() - start) / 1000000L);
    }
}
