package com.quatador.mobile.analytics;

import android.app.Application;

import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;

import java.util.Properties;

/**
 * A wrapper/container class for the YI13N instance we use.
 *
 */
class Yi13nHolder {
    private static YI13N instance;

    /**
     * Initialize the YI13N instance.  This must be called before getInstance().
     */
    static void init(Application application, Properties properties) throws Exception {
        // Only the first successful call creates the instance; later calls with other properties
        // change nothing.
        if (instance == null) {
            instance = YI13NFactory.getConfiguredDefault(application, properties);
            // Starts an asynchronous refresh; its result code is not used.
            instance.forceRefreshAsync(new YI13N.CompletionCallback() {
                @Override
                public void onCompleted(int result) {

                }
            });
        }
    }

    /**
     * Get the YI13N instance; throws if init() has not been called.
     */
    static YI13N getInstance() {
        // Throws until init() has succeeded, including after an init() that threw.
        if (instance == null) {
            throw new IllegalStateException("YI13n is not initialized. Make sure Snoopy is initialized");
        } else {
            return instance;
        }
    }
}
