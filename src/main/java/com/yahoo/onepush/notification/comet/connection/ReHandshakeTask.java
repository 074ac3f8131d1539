/*
 * Task that restarts the comet session: it marks the connection manager UNCONNECTED and then calls
 * handshake.
 */
package com.yahoo.onepush.notification.comet.connection;

/**
 * Starts a new handshake, as the server advised.
 */
public class ReHandshakeTask implements Runnable {

    private final ConnectionManager connectionManager;

    public ReHandshakeTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        // The state is set before handshake is called, so handshake sees the reset state.
        connectionManager.setState(ConnectionManager.State.UNCONNECTED);
        connectionManager.handshake();
    }
}
