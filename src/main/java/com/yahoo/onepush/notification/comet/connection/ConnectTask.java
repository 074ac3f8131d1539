/*
 * Runnable that calls connect on its ConnectionManager, letting BackoffStrategy run a connect
 * after a delay.
 */
package com.yahoo.onepush.notification.comet.connection;

public class ConnectTask implements Runnable {

    private final ConnectionManager connectionManager;

    public ConnectTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        connectionManager.connect();
    }

}
