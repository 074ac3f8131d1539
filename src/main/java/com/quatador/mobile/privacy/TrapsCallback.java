package com.quatador.mobile.privacy;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Result of a trap URI fetch. success may pass null, so callers check before loading.
 */
public interface TrapsCallback {
    /**
     * @param exception the cause of the failed fetch
     */
    void failure(Exception exception);

    /**
     * @param url the public Privacy/GUC URI to load
     */
    void success(@Nullable Uri url);
}
