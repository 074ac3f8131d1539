package com.yahoo.android.yconfig.internal;

import android.annotation.TargetApi;
import android.content.Context;

import com.yahoo.android.yconfig.internal.transport.Transport;
import com.yahoo.android.yconfig.internal.transport.TransportFactory;

/**
 * Reads the bundled default_config.json once, during construction, and keeps its raw text.
 */
public class DefaultConfigManager {

    private String payload;
    private TransportFactory transportFactory;
    public DefaultConfigManager(Context context) {
        transportFactory = new TransportFactory(context);
        loadDefaultConfig();
    }

    @TargetApi(11)
    private void loadDefaultConfig() {
        Transport localTransport = transportFactory
            .createTransport("default_config.json", null);
        localTransport.run();
        // If the local fetcher has any errors, assume something wrong with
        // the config bundle and leave the payload empty
        if (localTransport.getError() != null) {
            return;
        }
        try {
            // A failure here counts as an error and leaves payload null.
            payload = localTransport.getPayload();
        } catch (Exception e) {
            // Set an error state
            ConfigManagerImpl.increaseErrorCounter();
        }
    }

    /**
     * Null when the bundled config could not be read.
     */
    public String getDefaultPayload() {
        return payload;
    }
}
