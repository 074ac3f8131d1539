/*
 * Times one named interval for the metrics logger. The start is read from elapsedRealtime when the
 * object is built, and the metric value is the elapsed milliseconds, which keeps growing until
 * stop is called.
 */
package com.yahoo.mobile.client.share.metrics;

import android.os.SystemClock;

/**
 * A named timer, loggable as a metric in milliseconds: running from creation until stopped.
 */
public class StopWatch implements IMetricsLoggable
{
    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    /**
     * -1 means "not stopped". elapsedRealtime counts up from boot, so any real stop time is zero
     * or more.
     */
    private long stop = -1;

    public StopWatch(final String name)
    {
        this.name = name;
    }

    public void stop()
    {
        stop = SystemClock.elapsedRealtime();
    }

    public long getElapsedMs()
    {
        // Example: with a start of 1000 and no stop, a now of 1250 gives 250. After stop at 1300
        // the value stays 300, and a later stop moves the end again.
        return (stop < 0 ? SystemClock.elapsedRealtime() : stop) - start;
    }

    @Override
    public String getMetricName()
    {
        return name;
    }

    @Override
    public String getMetricValue()
    {
        return Long.toString(getElapsedMs());
    }

    @Override
    public String getMetricUnit()
    {
        return MetricsUnit.ms.name();
    }

    @Override
    public String getLabel()
    {
        return name;
    }
}
