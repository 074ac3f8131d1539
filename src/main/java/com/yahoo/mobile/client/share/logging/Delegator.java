package com.yahoo.mobile.client.share.logging;

import androidx.annotation.NonNull;

/**
 * Exposes the object that calls are delegated to.
 */
public interface Delegator {

    /**
     * Never null: the object that calls are forwarded to.
     */
    @NonNull
    Object getDelegate();

}
