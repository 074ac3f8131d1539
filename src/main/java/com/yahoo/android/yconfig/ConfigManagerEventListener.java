package com.yahoo.android.yconfig;

/**
 * A callback interface that ConfigManager calls to notify of important events during the configuration flow.
 */
public interface ConfigManagerEventListener {
    /**
     * Called when the setup has finished.
     */
    public void onSetupFinished();

    /**
     * Called when an error has been encountered during the configuration flow.
     * 
     * @param error
     *            The type of error that happened during the configuration flow
     */
    public void onError(ConfigManagerError error);

    /**
     * Called when experiments have finished loading.
     */
    public void onLoadExperiments();
}
