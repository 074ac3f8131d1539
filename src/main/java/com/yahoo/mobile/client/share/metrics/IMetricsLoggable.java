package com.yahoo.mobile.client.share.metrics;

/**
 * Interface for metrics logger to use in order to log metrics.
 */
public interface IMetricsLoggable
{
    /**
     * Returns the metric name.
     */
    public String getMetricName();

    /**
     * Returns the metric value.
     */
    public String getMetricValue();

    /**
     * Returns the metric unit. e.g. "ms" (millisecond), "count".
     */
    public String getMetricUnit();

    /**
     * Returns the description of the label.
     */
    public String getLabel();
}
