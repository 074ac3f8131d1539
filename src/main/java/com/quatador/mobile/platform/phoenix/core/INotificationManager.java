package com.quatador.mobile.platform.phoenix.core;

/**
 * Interface for Notification Manager
 */
interface INotificationManager {

    /**
     * Subscribe to push notification topics for the account.
     *
     * @param account to subscribe to
     */
    void subscribe(IAccount account);
}
