package com.yahoo.android.yconfig.internal;

/**
 * How long to wait before the next fetch after a failed one.
 */
public class Retry {

    /**
     * The waits tried one after another; after the last one the fetch is abandoned.
     */
    public enum Backoff {
        SECONDS_30(30),
        MINUTES_1(60),
        MINUTES_5(300),
        MINUTES_15(900),
        ABANDON(0);

        private final int seconds;

        Backoff(int seconds) {
            this.seconds = seconds;
        }

        public Backoff next() {
            return this == ABANDON ? ABANDON : values()[ordinal() + 1];
        }
    }

    private final Backoff backoff;

    public Retry(Backoff backoff) {
        this.backoff = backoff;
    }

    public Backoff getBackoff() {
        return backoff;
    }

    public int getSecondsToRetry() {
        return backoff.seconds;
    }
}
