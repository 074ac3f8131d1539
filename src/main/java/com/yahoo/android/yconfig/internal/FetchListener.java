/*
 * Callback interface that reports a fetch's error, its success, and its completion.
 */
package com.yahoo.android.yconfig.internal;

import com.yahoo.android.yconfig.ConfigManagerError;

public interface FetchListener {

    public void onError(ConfigManagerError error);

    public void onFinished();

    public void onSuccess();
}
