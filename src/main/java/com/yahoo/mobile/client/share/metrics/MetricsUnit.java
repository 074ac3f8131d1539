package com.yahoo.mobile.client.share.metrics;

/**
 * Unit for the metrics measurement. Additional units can be added later.
 *
 */
public enum MetricsUnit
{
    /**
     * No unit is specified.
     */
    none,

    /**
     * Millisecond.
     */
    ms,

    /**
     * Simple occurrence count.
     */
    count,
}
