/*
 * Bundles the transport, force flag, listener, retry handler and start time for one fetch request.
 */
package com.yahoo.android.yconfig.internal;

import com.yahoo.android.yconfig.internal.transport.Transport;

public class FetchCommand {
    public Transport fetcher;
    public boolean isForceFetch;
    public FetchListener listener;
    public Retry retry;
    public long startTime;
}
