/*
 * Wraps a single ActivityState value as a DataCapsuleBase record; the value reports either an
 * activity lifecycle callback or a memory trim level.
 */
package com.yahoo.uda.yi13n.internal;

/**
 * Enums with all possible activity events that happen on activity's lifecycle callbacks.
 */
public class LifeCycleData extends DataCapsuleBase {
    /**
     * Constants fall into three groups: activity lifecycle steps, memory trim levels, and UNKNOWN.
     */
    public enum ActivityState {
        ACTIVITY_CREATED, ACTIVITY_PAUSED, ACTIVITY_DESTROYED, ACTIVITY_RESUMED,
        ACTIVITY_STARTED, ACTIVITY_STOPPED, ACTIVITY_SAVESTATE,

        TRIM_MEMORY_BACKGROUND, TRIM_MEMORY_COMPLETE, TRIM_MEMORY_MODERATE, TRIM_MEMORY_RUNNING_CRITICAL,
        TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_UI_HIDDEN,
        UNKNOWN;

        /**
         * Returns the label written in each case rather than name(), so any code that matches on
         * these strings must use them exactly as written here.
         */
        public String toString() {
            switch(this) {
                case ACTIVITY_CREATED:
                    return "ACTIVITY_CREATED";
                case ACTIVITY_PAUSED:
                    return "ACTIVITY_PAUSED";
                case ACTIVITY_DESTROYED:
                    return "ACTIVITY_DESTROYED";
                case ACTIVITY_RESUMED:
                    return "ACTIVITY_RESUMED";
                case ACTIVITY_STARTED:
                    return "ACTIVITY_STARTED";
                case ACTIVITY_STOPPED:
                    return "ACTIVITY_STOPPED";
                case ACTIVITY_SAVESTATE:
                    return "ACTIVITY_SAVESTATE";

                case TRIM_MEMORY_BACKGROUND:
                    return "TRIM_MEMORY_BACKGROUND";
                case TRIM_MEMORY_COMPLETE:
                    return "TRIM_MEMORY_COMPLETE";
                case TRIM_MEMORY_MODERATE:
                    return "TRIM_MEMORY_MODERATE";
                case TRIM_MEMORY_RUNNING_CRITICAL:
                    return "TRIM_MEMORY_RUNNING_CRITICAL";
                case TRIM_MEMORY_RUNNING_LOW:
                    return "TRIM_MEMOY_RUNNING_LOW";
                case TRIM_MEMORY_RUNNING_MODERATE:
                    return "TRIM_MEMORY_RUNNING_MODERATE";
                case TRIM_MEMORY_UI_HIDDEN:
                    return "TRIM_MEMORY_UI_HIDDEN";
                case UNKNOWN:
                    return "UNKNOWN";
                // Required so the method returns on every path; each constant has its own case.
                default:
                    return "";
            }
        }
    };

    /**
     * Null when built with the no-argument constructor, so readers must check for null before
     * switching on it, since a switch on null throws NullPointerException.
     */
    public final ActivityState mState;

    public LifeCycleData() {
        this.mState = null;
    }

    public LifeCycleData(ActivityState state) {
        this.mState = state;
    }
}
