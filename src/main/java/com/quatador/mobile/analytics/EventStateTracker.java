/*
 * Remembers the last screen view and the last lifecycle event, with the wall-clock time each was
 * seen, and adds that state to new events. As an Observer it receives each sent event through
 * update, which records screen views and lifecycle events. buildEvent reads that state before an
 * event is sent, so an event carries the previous screen and lifecycle rather than its own. One
 * shared instance is reached through getInstance, and the synchronized setters and adders write
 * and read each name together with its time.
 */
package com.quatador.mobile.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A class to keep track of state information to assign to events,
 * such as last screenview, last lifecyle, etc.
 */
class EventStateTracker implements Observer {
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile EventStateTracker instance = null;
    private static Object                 instanceLock             = new Object();

    /**
     * Counter for the lseq param, which only lifecycle events use.
     */
    private volatile         int               lifecycleSeq = 0;
    private volatile         String            lastScreenName;
    private volatile         long              lastScreenTime;
    private volatile         YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT lastLifecycleEvent;
    private volatile         long              lastLifecycleTime;

    static EventStateTracker getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new EventStateTracker();
                }
            }
        }

        return instance;
    }

    synchronized void addLifecycleParams(Map<String, Object> params) {
        if (lastLifecycleEvent != null) {
            // These keys are added only after a lifecycle event has been seen, and the time is
            // stored as a string of epoch milliseconds.
            params.put("prlevent", lastLifecycleEvent.toString());
            params.put("prlevets", String.valueOf(lastLifecycleTime));
        }
    }

    synchronized void addScreenParams(Map<String, Object> params) {
        if (lastScreenName != null) {
            params.put("prsevent", lastScreenName.toString());
            params.put("prsevets", String.valueOf(lastScreenTime));
        }
    }

    /**
     * Update this tracker with info on a recently sent event.
     *
     * @param observable The observable that reported the event.
     * @param data       A SnoopyEvent object representing the event just sent.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Ignores notifications whose payload is not a SnoopyEvent, including a null payload.
        if (!(data instanceof SnoopyEvent)) {
            return;
        }

        SnoopyEvent event = (SnoopyEvent) data;

        if (event.type == YSNSnoopy.YSNEventType.SCREENVIEW) {
            setScreenView(event.name, System.currentTimeMillis());
        } else if (event.type == YSNSnoopy.YSNEventType.LIFECYCLE) {
            // valueOf throws IllegalArgumentException if the event name is not the name of a
            // LIFECYCLE_EVENT constant.
            setLifecycleEvent(
                    YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.valueOf(event.name),
                    System.currentTimeMillis());
        }
    }

    SnoopyEvent buildEvent(YSNSnoopy.YSNEventType type, String name, long timestamp,
                           Map<String, Object> params,
                           List<Map<String, String>> tags, boolean userGenerated,
                           String group, String subject, String details, long sequenceNumber, YSNSnoopy.YSNEventTrigger trigger, List<String> debugTags, Map<String, Object> extras) {
        // When params is given, the state keys are put into the caller's own map, not into a copy.
        Map<String, Object> p = params;
        if (params == null) {
            p = new HashMap<>();
        }

        // Screen views get only the previous screen. Lifecycle events also get the previous
        // lifecycle event and a sequence number. Other types pass through unchanged.
        if (type == YSNSnoopy.YSNEventType.SCREENVIEW) {
            addScreenParams(p);
        } else if (type == YSNSnoopy.YSNEventType.LIFECYCLE) {
            addScreenParams(p);
            addLifecycleParams(p);
            addSequenceNumber(p);
        }

        return new SnoopyEvent(type, name, timestamp, p, tags, userGenerated, group, subject, details, sequenceNumber, trigger, debugTags, extras);
    }

    synchronized void setScreenView(String name, long time) {
        lastScreenName = name;
        lastScreenTime = time;
    }

    synchronized void setLifecycleEvent(YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT event, long time) {
        lastLifecycleEvent = event;
        lastLifecycleTime = time;
    }

    synchronized void addSequenceNumber(Map<String, Object> p) {
        // Post-increment: the first lifecycle event gets lseq 0, the next gets 1, and so on.
        p.put("lseq", lifecycleSeq++);
    }
}
