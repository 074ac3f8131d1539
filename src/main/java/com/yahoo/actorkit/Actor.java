package com.yahoo.actorkit;

import java.util.ArrayList;
import java.util.List;

/**
 * An object whose state is only touched by tasks run on its queue ({@link #target}).
 */
public class Actor {

    protected final String name;
    protected final QueueBase target;

    public Actor(String name, QueueBase target) {
        this.name = name;
        this.target = target;
    }

    public void runAsync(Runnable task) {
        target.runAsync(task);
    }

    public void runSync(Runnable task) {
        target.runSync(task);
    }

    public void runAfter(Runnable task, long delayMillis) {
        target.runAfter(task, delayMillis);
    }

    /**
     * A queue on this actor's queue that holds its tasks until {@link DeferredQueue#resume()}.
     */
    public DeferredQueue createDeferredQueue(String name) {
        return new DeferredQueue(name, target);
    }

    /**
     * Holds tasks while paused; resume passes them, in order, to the queue below and every later
     * task goes straight there.
     */
    public static class DeferredQueue extends QueueBase {

        private final QueueBase below;
        private List<Runnable> held = new ArrayList<>();

        DeferredQueue(String name, QueueBase below) {
            super(name);
            this.below = below;
        }

        @Override
        public synchronized void runAsync(Runnable task) {
            if (held != null) {
                held.add(task);
            } else {
                below.runAsync(task);
            }
        }

        @Override
        public void runAfter(final Runnable task, long delayMillis) {
            below.runAfter(new Runnable() {
                @Override
                public void run() {
                    runAsync(task);
                }
            }, delayMillis);
        }

        @Override
        protected boolean isCurrentThread() {
            synchronized (this) {
                return held == null && below.isCurrentThread();
            }
        }

        public synchronized void resume() {
            if (held == null) {
                return;
            }
            for (Runnable task : held) {
                below.runAsync(task);
            }
            held = null;
        }
    }
}
