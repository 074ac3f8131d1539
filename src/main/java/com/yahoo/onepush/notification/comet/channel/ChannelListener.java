package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;

/**
 * Receives the messages of a channel, or only those about its interest (a subscription) when it
 * has one; on a meta channel it hears one message and is removed.
 */
public abstract class ChannelListener {

    private final String interest;

    protected ChannelListener() {
        this(null);
    }

    protected ChannelListener(String interest) {
        this.interest = interest;
    }

    public String getInterest() {
        return interest;
    }

    public abstract void onReceive(Message message);

    public abstract void onFailureToSend(Message message, CometException cometException);
}
