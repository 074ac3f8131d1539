package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.client.Client;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.transport.TransportProxy;

/**
 * Waits for the server's answer to subscribing one channel. On success the channel (and, for a
 * "/*" channel, its base as a slave channel) gets the app's listener, and an auth token the server
 * sends in ext is used from then on; a refusal goes to the operation listener; a failure to send is
 * tried again after a backoff.
 */
public class SubscribeListener extends ChannelListener {

    private static final String EXT_AUTH_TOKEN = "authToken";

    private final String channel;
    private final CometService.OperationListener operationListener;
    private final CometService.MessageListener messageListener;
    private final ChannelManager channelManager;
    private final TransportProxy transportProxy;
    private final Client client;

    public SubscribeListener(String channel, CometService.OperationListener operationListener,
                             CometService.MessageListener messageListener, ChannelManager channelManager,
                             TransportProxy transportProxy, Client client) {
        super(channel);
        this.channel = channel;
        this.operationListener = operationListener;
        this.messageListener = messageListener;
        this.channelManager = channelManager;
        this.transportProxy = transportProxy;
        this.client = client;
    }

    @Override
    public void onReceive(Message message) {
        if (!message.successful()) {
            if (operationListener != null) {
                operationListener.onFailure(new CometException(message.getError()));
            }
            return;
        }
        AppChannelListener appChannelListener = new AppChannelListener(messageListener);
        channelManager.getChannel(channel).addListener(appChannelListener);
        int index = channel.lastIndexOf("/*");
        if (index > 0) {
            Channel base = channelManager.getChannel(channel.substring(0, index));
            base.markAsSlaveChannel();
            base.addListener(appChannelListener);
        }
        if (message.getExt() != null && message.getExt().has(EXT_AUTH_TOKEN)) {
            transportProxy.setAuthToken(message.getExt().optString(EXT_AUTH_TOKEN));
        }
        client.resetSubscribeBackOff();
        if (operationListener != null) {
            operationListener.onSuccess();
        }
    }

    @Override
    public void onFailureToSend(Message message, CometException cometException) {
        client.backoffSubscribe(channel, operationListener, messageListener);
    }
}
