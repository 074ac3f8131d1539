/*
 * Reports an unsubscribe result to the caller's operation listener. The channel name is passed as
 * the listener's interest, so on the unsubscribe meta channel it only receives the reply whose
 * subscription matches. A failed reply becomes a CometException carrying the message's error text,
 * and a send failure passes the transport exception through unchanged.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.message.Message;

public class UnSubscribeListener extends ChannelListener {
    private final CometService.OperationListener operationListener;

    public UnSubscribeListener(CometService.OperationListener operationListener, String interest) {
        super(interest);
        this.operationListener = operationListener;
    }

    @Override
    public void onFailureToSend(Message message, CometException cometException) {
        operationListener.onFailure(cometException);
    }

    @Override
    public void onReceive(Message message) {
        if (message.successful()) {
            operationListener.onSuccess();
        } else {
            operationListener.onFailure(new CometException(message.getError()));
        }
    }
}
