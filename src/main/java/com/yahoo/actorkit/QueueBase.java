package com.yahoo.actorkit;

/**
 * A serial queue of tasks: tasks given to one queue run one at a time, in the order given.
 */
public abstract class QueueBase {

    protected final String name;

    protected QueueBase(String name) {
        this.name = name;
    }

    /**
     * Queues the task and returns at once.
     */
    public abstract void runAsync(Runnable task);

    /**
     * Queues the task to run after the delay and returns at once.
     */
    public abstract void runAfter(Runnable task, long delayMillis);

    /**
     * Whether the calling thread is the one running this queue's tasks.
     */
    protected abstract boolean isCurrentThread();

    /**
     * Runs the task on the queue and returns when it has run. Called from a task of this same
     * queue, it runs the task at once, since waiting for it would never end.
     */
    public void runSync(final Runnable task) {
        if (isCurrentThread()) {
            task.run();
            return;
        }
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
