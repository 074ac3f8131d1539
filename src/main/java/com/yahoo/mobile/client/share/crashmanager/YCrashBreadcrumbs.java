package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The last breadcrumbs the app left, oldest first, one "time text" line each. A persisted one is
 * also written to the buffer that native crash capture saves with a crash.
 */
class YCrashBreadcrumbs {
    private static final int MAX_BREADCRUMBS = 100;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final Deque<String> breadcrumbs = new ArrayDeque<>();
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

    synchronized void addBreadcrumb(String breadcrumb) {
        breadcrumbs.addLast(Util.toIso8601String(System.currentTimeMillis()) + " " + breadcrumb);
        if (breadcrumbs.size() > MAX_BREADCRUMBS) {
            breadcrumbs.removeFirst();
        }
    }

    synchronized void addBreadcrumb2(String breadcrumb) {
        addBreadcrumb(breadcrumb);
        byte[] line = (breadcrumbs.peekLast() + "\n").getBytes(StandardCharsets.UTF_8);
        if (line.length > buffer.capacity()) {
            return;
        }
        if (line.length > buffer.remaining()) {
            buffer.clear();
        }
        buffer.put(line);
    }

    ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public synchronized String toString() {
        return String.join("\n", breadcrumbs);
    }
}
