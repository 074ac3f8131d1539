/*
 * Callbacks for a message that failed to send and for each received message; ConnectionManager
 * implements them.
 */
package com.yahoo.onepush.notification.comet.message;

import com.yahoo.onepush.notification.comet.CometException;

public interface MessageHandler {

    void onFailureToSend(Message message, CometException exception);

    void onReceive(Message message);

}
