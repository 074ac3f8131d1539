package com.yahoo.android.yconfig;

/**
 * Listener to use when doing a force fetch.
 */
public interface ConfigManagerForceFetchListener {

    /**
     * Invoked when a force fetch has finished.
     */
    void onForceFetchFinished();

    /**
     * Invoked when ConfigManager has successfully fetched and persisted updated data.
     */
    void onForceFetchSuccess();

    /**
     * Invoked when ConfigManager sent a fetch request non successfully.
     * 
     * @param e
     *            The ConfigManagerError object that describes the exception that occured.
     */
    void onForceFetchError(ConfigManagerError e);
}
