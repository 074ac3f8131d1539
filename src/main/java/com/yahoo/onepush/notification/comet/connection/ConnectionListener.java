/*
 * Callbacks ConnectionManager fires on activation, deactivation, disconnect and successful
 * handshake.
 */
package com.yahoo.onepush.notification.comet.connection;

public interface ConnectionListener {
    void onActivate();

    void onDeactivate();

    void onDisconnect();

    void onSuccessfulHandshake(String clientId);
}
