/*
 * Four byte counts for crash reports, each computed afresh on every call.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.os.Environment;
import android.os.StatFs;

/**
 * Disk space of the data partition and memory of the Java heap.
 */
public final class UsageCollector {

    public static long getDiskBytesFree() {
        // StatFs on the data directory measures the partition holding app data; available bytes
        // are those the app may use, which can be fewer than the free ones.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getDiskBytesTotal() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    public static long getMemoryBytesTotal() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Heap the runtime has claimed minus the part of it still free; getMemoryBytesTotal is the
     * most the heap may grow to, not what it has claimed.
     */
    public static long getMemoryBytesUsed() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    private UsageCollector() {
    }
}
