/*
 * Forwards the outcome of a connect message to the connection manager. While the manager is
 * inactive, both replies and send failures are only logged, and connection state is left
 * untouched. When it is active, a successful reply calls handleSuccessfulConnect, and an
 * unsuccessful reply or a send failure calls handleUnsuccessfulConnect.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.connection.ConnectionManager;
import com.yahoo.onepush.notification.comet.message.Message;

public class ConnectListener extends ChannelListener {
    private static final String TAG = ConnectionListener.class.getName();
    private final ConnectionManager connectionManager;

    public ConnectListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void onFailureToSend(Message message, CometException cometException) {
        if (!connectionManager.isActive()) {
            Log.i(TAG, "comet client is INACTIVE, skip handling failure to send connect message");
            return;
        }
        // A transport failure is handled the same way as a reply the server marked unsuccessful.
        connectionManager.handleUnsuccessfulConnect();
    }

    @Override
    public void onReceive(Message message) {
        if (!connectionManager.isActive()) {
            Log.i(TAG, "comet client is INACTIVE, skip handling connect response");
            return;
        }
        if (message.successful()) {
            connectionManager.handleSuccessfulConnect();
        } else {
            connectionManager.handleUnsuccessfulConnect();
        }
    }
}
