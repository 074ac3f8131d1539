package com.yahoo.actorkit;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A queue served by one background thread of its own, which ends after the given number of idle
 * seconds and is started again by the next task.
 */
public class ExecutorQueue extends QueueBase {

    private final ScheduledThreadPoolExecutor executor;
    private volatile Thread worker;

    public ExecutorQueue(String name, int idleSeconds) {
        super(name);
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, ExecutorQueue.this.name);
                thread.setDaemon(true);
                worker = thread;
                return thread;
            }
        });
        executor.setKeepAliveTime(idleSeconds, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void runAsync(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void runAfter(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    protected boolean isCurrentThread() {
        return Thread.currentThread() == worker;
    }
}
