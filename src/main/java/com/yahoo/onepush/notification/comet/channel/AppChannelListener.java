/*
 * Adapts a subscribed channel to the app's MessageListener. Each received Bayeux message is turned
 * into its text form and passed on, and send failures are ignored here.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.message.Message;

/**
 * Hands each message of a subscribed channel, as JSON text, to the app's listener.
 */
public class AppChannelListener extends ChannelListener {

    private final CometService.MessageListener messageListener;

    /**
     * A null listener is accepted, and the messages meant for it are then dropped.
     */
    public AppChannelListener(CometService.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public CometService.MessageListener getMessageListener() {
        return messageListener;
    }

    @Override
    public void onReceive(Message message) {
        if (messageListener != null) {
            // Runs on whichever thread delivers the message, since nothing here moves the call to
            // the main thread.
            messageListener.onReceive(message.toString());
        }
    }

    @Override
    public void onFailureToSend(Message message, CometException cometException) {
    }
}
