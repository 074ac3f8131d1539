package com.yahoo.mobile.client.share.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a singleton class responsible to store individual StopWatches based on names.
 * It is used to store/delete/get stopwatches.
 */
public class ActivityStopWatch
{
    private static final ActivityStopWatch INSTANCE = new ActivityStopWatch();

    // Stop watch table.
    private Map<String, StopWatch> stopWatches = new HashMap<String, StopWatch>();

    //Exists only to defeat instantiation.
    private ActivityStopWatch()
    {
    }

    public synchronized static ActivityStopWatch getInstance()
    {
        return INSTANCE;
    }

    /**
     * Add or replace StopWatch with a name.
     */
    public StopWatch addStopWatch(final String name, final StopWatch stopWatch)
    {
        // Returns the stop watch previously stored under this name, or null if there was none.
        return stopWatches.put(name, stopWatch);
    }

    /**
     * Delete StopWatch with a name.
     */
    public StopWatch deleteStopWatch(final String name)
    {
        // Returns the removed stop watch, or null if none was stored under this name.
        return stopWatches.remove(name);
    }

    /**
     * Get StopWatch with a name.
     */
    public StopWatch getStopWatch(final String name)
    {
        return stopWatches.get(name);
    }
}
