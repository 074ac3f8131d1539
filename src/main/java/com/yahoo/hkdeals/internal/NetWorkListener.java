package com.yahoo.hkdeals.internal;

/**
 * Callback interface for network.
 */
public interface NetWorkListener {
    /**
     * Network callback method.
     * @param isSuccess Is success.
     * @param data set data.
     */
    void netWorkCallBack(boolean isSuccess, Object data);
}
