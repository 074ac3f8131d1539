package com.quatador.mobile.analytics;

import java.util.List;
import java.util.Map;

/**
 * Class that represent an event that takes place over a period of time (PageView, Article View,  Song, Video etc.)
 */
class TimedEvent extends SnoopyEvent {

    /**
     * Stays 0 until start(), so getElapsedMillis() before start() returns milliseconds since the
     * epoch. Wall-clock time, so a clock change shifts the duration.
     */
    private long startTime;
    private boolean enabled = true;

    TimedEvent(YSNSnoopy.YSNEventType type, String name, long timestamp, Map<String, Object> params,
                  boolean userGenerated, String group, String subject,
               String details, long sequenceNumber, YSNSnoopy.YSNEventTrigger trigger, List<String> debugTags) {
        super(type, name, timestamp, params, null, userGenerated, group, subject, details, sequenceNumber, trigger, debugTags, null);
    }

    /**
     * Get the elapsed time since this event began.
     *
     * @return milliseconds elapsed since {@link #start()}.
     */
    long getElapsedMillis() {
        long elapsedMillis = System.currentTimeMillis() - startTime;

        return elapsedMillis;
    }

    /**
     * Returns the enabled status of TimedEvent
     *
     * @return timedEvent enabled status
     */
    boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the event start time based on the current system clock.
     */
    void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Constructor that copies the fields of another SnoopyEvent
     *
     * @param originalEvent The object containing the fields to initialize
     */
    TimedEvent(SnoopyEvent originalEvent) {
        // Only the SnoopyEvent fields come across: the copy starts with enabled true and startTime
        // 0.
        super(originalEvent);
    }
}
