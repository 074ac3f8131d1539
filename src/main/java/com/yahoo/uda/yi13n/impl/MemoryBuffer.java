/*
 * Collects events in a buffer and passes each batch to the NetworkSerializer, either on request or
 * automatically after MAX_EVENTS adds. addEvent, flushToDisk and resetFlushCounter each do their
 * work inside runAsync, which is where the buffer and the counter are changed.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.I13NEventBuffer;

import java.util.Properties;

/**
 * Holds logged events and hands them to the {@link NetworkSerializer} as one batch file, when asked
 * to or once {@link #MAX_EVENTS} events have been added since the last flush.
 */
public class MemoryBuffer extends Actor {

    public static final String TAG = "MemoryBuffer";
    static final int MAX_EVENTS = 50;

    private final NetworkSerializer networkSerializer;
    private I13NEventBuffer buffer = new I13NEventBuffer();
    private int flushCounter = 0;

    public MemoryBuffer(QueueBase queue, NetworkSerializer networkSerializer, Properties properties, Context context) {
        super(TAG, queue);
        this.networkSerializer = networkSerializer;
    }

    public void addEvent(final Event event) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                buffer.add(event);
                // The 50th add since the last flush or reset triggers a flush with no callback;
                // flushToDisk queues its own task rather than flushing inline.
                if (++flushCounter >= MAX_EVENTS) {
                    flushToDisk(null);
                }
            }
        });
    }

    public void flushToDisk(final Callback.FlushCallback flushCallback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Swapping in a new buffer hands the old one to the serializer whole, so events
                // added afterwards go into the next batch.
                I13NEventBuffer batch = buffer;
                buffer = new I13NEventBuffer();
                flushCounter = 0;
                Logger.d(TAG, "Flushing " + batch.length() + " events to disk");
                networkSerializer.serializeAsync(batch, flushCallback);
            }
        });
    }

    /**
     * Restarts the count without flushing, so held events stay and the automatic flush comes
     * MAX_EVENTS adds later.
     */
    public void resetFlushCounter() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                flushCounter = 0;
            }
        });
    }
}
