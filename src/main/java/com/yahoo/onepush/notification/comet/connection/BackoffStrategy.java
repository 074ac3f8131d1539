/*
 * Schedules tasks on one Timer after a base delay plus a backoff that grows on each failure and
 * drops to zero on reset.
 */
package com.yahoo.onepush.notification.comet.connection;

import java.util.Timer;
import java.util.TimerTask;

public class BackoffStrategy {

    public static final int INITIAL_BACKOFF = 10000;

    public static final int MAX_BACKOFF = 300000;

    private int backoffTime = 0;

    private Timer timer = new Timer();

    public void delayExecute(final Runnable task, int baseDelay) {
        // The backoff is added at scheduling time, so a later increase does not change a task
        // already queued.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, baseDelay + backoffTime);
    }

    /**
     * Increase backoff time (max time is 5 minutes)
     */
    public void increaseBackoffTime() {
        // From zero the sequence is 10000, 20000, 40000, 80000, 160000, then 300000, because
        // doubling would give 320000.
        if (backoffTime == 0) {
            backoffTime = INITIAL_BACKOFF;
        } else if (backoffTime * 2 > MAX_BACKOFF) {
            backoffTime = MAX_BACKOFF;
        } else {
            backoffTime *= 2;
        }
    }

    /**
     * Reset backoff time
     */
    public void resetBackoffTime() {
        backoffTime = 0;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

}
