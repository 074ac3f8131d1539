package com.yahoo.mobile.client.share.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work of the libraries.
 */
public class ThreadPoolExecutorSingleton {
    private static final ExecutorService INSTANCE =
            Executors.newCachedThreadPool(new NamedThreadFactory("ThreadPoolExecutorSingleton"));

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
