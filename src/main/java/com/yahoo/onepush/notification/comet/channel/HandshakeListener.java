/*
 * Forwards the outcome of a handshake to the connection manager. A successful reply passes the
 * whole message to handleSuccessfulHandshake, and an unsuccessful reply or a send failure calls
 * handleUnsuccessfulHandshake. While the manager is inactive, the result is ignored and the state
 * is set to UNCONNECTED instead.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.connection.ConnectionManager;
import com.yahoo.onepush.notification.comet.message.Message;

public class HandshakeListener extends ChannelListener {
    private final ConnectionManager connectionManager;
    private static final String TAG = HandshakeListener.class.getName();

    public HandshakeListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void onFailureToSend(Message message, CometException cometException) {
        if (!connectionManager.isActive()) {
            Log.i(TAG, "comet client is INACTIVE, skip handling failure to send handshake message");
            // Resetting to UNCONNECTED, which ConnectListener does not do, lets a later
            // Client.subscribe start a fresh handshake, since subscribe only handshakes from that
            // state.
            connectionManager.setState(ConnectionManager.State.UNCONNECTED);
            return;
        }
        connectionManager.handleUnsuccessfulHandshake();
    }

    @Override
    public void onReceive(Message message) {
        if (!connectionManager.isActive()) {
            Log.i(TAG, "comet client is INACTIVE, skip handling handshake response");
            connectionManager.setState(ConnectionManager.State.UNCONNECTED);
            return;
        }
        if (message.successful()) {
            connectionManager.handleSuccessfulHandshake(message);
        } else {
            connectionManager.handleUnsuccessfulHandshake();
        }
    }
}
