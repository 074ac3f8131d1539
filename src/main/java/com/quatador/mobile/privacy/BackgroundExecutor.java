/*
 * Runs submitted tasks on one lazily created, process-wide thread pool whose thread count is the
 * processor count plus one. Each thread is named with a rising counter, and execute drops a
 * rejected task after logging it instead of throwing.
 */
package com.quatador.mobile.privacy;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

class BackgroundExecutor {
    private static BackgroundExecutor ourInstance;

    private final ExecutorService executor;
    private int threadCounter;

    private BackgroundExecutor() {
        ThreadFactory threadFactory = new ThreadFactory() {

            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "PrivacyThreadPoolUtil-" +
                        threadCounter++);
            }
        };

        // With 4 available processors the pool holds 5 threads.
        executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1,
                                                                             threadFactory);
    }


    @VisibleForTesting
    static BackgroundExecutor getInstance() {
        // The lock is taken only while no instance exists, and createInstance checks again under
        // it, so concurrent first calls build one instance.
        if (ourInstance == null) {
            createInstance();
        }
        return ourInstance;
    }

    private static synchronized void createInstance() {
        if (ourInstance == null) {
            ourInstance = new BackgroundExecutor();
        }
    }

    public static void execute(@NonNull Runnable r) {
        try {
            if (r != null) {
                getInstance().executor.execute(r);
            }
        } catch (RejectedExecutionException e) {
            PrivacyUtils.logException(e);
        }
    }
}
