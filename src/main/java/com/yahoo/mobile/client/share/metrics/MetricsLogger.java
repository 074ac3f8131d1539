/*
 * Builds a one-line text form of a metric's name, value and unit, plus its label when present,
 * only while Log.sLogLevel is at most 6; a null metric is ignored.
 */
package com.yahoo.mobile.client.share.metrics;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Utility class to help tracking metrics.
 */
public class MetricsLogger
{
    public static void logAndTrack (
            final IMetricsLoggable metric)
    {
        if (metric == null)
        {
            return;
        }

        if (Log.sLogLevel <= 6)
        {
            String str;
            str = String.format("Metric [%s] Value [%s] (%s)",
                            metric.getMetricName(),
                            metric.getMetricValue(),
                            metric.getMetricUnit());
            // The label is appended only when Util.isEmpty rejects it, e.g. name load, value 120,
            // unit ms, label home gives "Metric [load] Value [120] (ms)-[home]".
            if (!Util.isEmpty(metric.getLabel()))
            {
                str += "-[" + metric.getLabel() + "]";
            }
        }
    }
}
