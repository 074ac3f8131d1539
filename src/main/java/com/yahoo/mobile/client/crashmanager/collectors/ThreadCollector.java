/*
 * Describes a thread as four "key=value" lines, each ending in a newline; a null thread gives
 * null, and a thread with no group, as after it has ended, gets an empty group name.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

/**
 * Name, id, priority and group of a thread.
 */
public final class ThreadCollector {

    public static String collect(Thread thread) {
        if (thread == null) {
            return null;
        }
        ThreadGroup group = thread.getThreadGroup();
        return "id=" + thread.getId() + "\nname=" + thread.getName() + "\npriority=" + thread.getPriority()
                + "\ngroupName=" + (group == null ? "" : group.getName()) + "\n";
    }

    private ThreadCollector() {
    }
}
