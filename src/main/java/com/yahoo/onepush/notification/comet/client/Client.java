/*
 * Front end of the comet client: it builds and wires its collaborators and turns subscribe and
 * unsubscribe calls into queued meta messages. The channel manager is registered on the transport,
 * and connection events fan out to this client, the channel manager and the transport. At
 * construction, a stored client id is retried with a connect. A successful handshake stores the
 * new id and resubscribes application channels. Each subscribe or unsubscribe adds a one-shot
 * listener to its meta channel before queuing the request.
 */
package com.yahoo.onepush.notification.comet.client;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.channel.AppChannelListener;
import com.yahoo.onepush.notification.comet.channel.Channel;
import com.yahoo.onepush.notification.comet.channel.ChannelListener;
import com.yahoo.onepush.notification.comet.channel.ChannelManager;
import com.yahoo.onepush.notification.comet.channel.SubscribeListener;
import com.yahoo.onepush.notification.comet.channel.UnSubscribeListener;
import com.yahoo.onepush.notification.comet.connection.BackoffStrategy;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.connection.ConnectionManager;
import com.yahoo.onepush.notification.comet.message.CreateMessageException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.transport.TransportProxy;

import java.util.List;

public class Client implements ConnectionListener {
    private static final String TAG = Client.class.getName();

    private ChannelManager channelManager;
    private ConnectionManager connectionManager;
    private TransportProxy transportProxy;
    private BackoffStrategy backoffStrategy;
    /**
     * Supplies the last known client id at startup and receives each new one after a handshake.
     */
    private ClientIdStorage clientIdStorage;

    public Client(String baseUrl, ClientIdStorage storage) {
        channelManager = new ChannelManager();
        transportProxy = new TransportProxy(baseUrl);
        transportProxy.addListener(channelManager);
        connectionManager = new ConnectionManager(channelManager, transportProxy);
        connectionManager.addListener(this);
        connectionManager.addListener(channelManager);
        connectionManager.addListener(transportProxy);
        clientIdStorage = storage;
        backoffStrategy = new BackoffStrategy();
        // Runs last, so any events its connect triggers reach all the listeners registered above.
        restoreSession();
    }

    private void restoreSession() {
        String clientId = clientIdStorage.getRecentClientId();
        // An empty id means there is no earlier session, so nothing is sent here; a later
        // subscribe will handshake if the state is UNCONNECTED.
        if (!clientId.isEmpty()) {
            Log.d(TAG, "Trying to restore previous session by sending connect message with clientId: " + clientId);
            connectionManager.setClientId(clientId);
            // Setting CONNECTING first keeps subscribe from starting a handshake while the reuse
            // attempt is pending.
            connectionManager.setState(ConnectionManager.State.CONNECTING);
            // Do a connect to see if we can reuse the clientId.
            connectionManager.connect();
        }
    }

    private void resubscribeChannels() {
        List<String> appChannels = channelManager.getAppChannelList();
        for (String appChannel : appChannels) {
            Channel channel = channelManager.getChannel(appChannel);
            // The channel is removed before resubscribing because subscribe rejects names already
            // in the map; the local reference keeps the old instance and its listeners.
            channelManager.removeChannel(appChannel);
            if (channel == null || channel.isSlaveChannel()) {
                continue;
            }
            List<ChannelListener> listeners = channel.getListeners();
            for (ChannelListener listener : listeners) {
                // Every listener on an application channel must be an AppChannelListener; any
                // other type throws ClassCastException here.
                AppChannelListener appChannelListener = (AppChannelListener) listener;
                // No operation listener is passed, so a failed resubscribe is reported to no one.
                subscribe(appChannel, null, appChannelListener.getMessageListener());
            }
        }
    }

    public void backoffSubscribe(final String channel,
                                 final CometService.OperationListener listener,
                                 final CometService.MessageListener messageListener) {
        // While the manager is inactive, nothing is scheduled, so no retry builds up during a
        // pause.
        if (!connectionManager.isActive()) {
            return;
        }
        // The retry is scheduled with 5000 as the delay argument, and then increaseBackoffTime is
        // called for the next attempt.
        backoffStrategy.delayExecute(new Runnable() {
            @Override
            public void run() {
                subscribe(channel, listener, messageListener);
            }
        }, 5000);
        backoffStrategy.increaseBackoffTime();
    }

    public void disconnect() {
        connectionManager.disconnect();
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onSuccessfulHandshake(String clientId) {
        Log.d(TAG, "Update recent clientId: " + clientId);
        // The stored id is what restoreSession reads the next time a client is constructed.
        clientIdStorage.updateRecentClientId(clientId);
        // Successful handshake means we need resubscribe to previously subscribed channels.
        resubscribeChannels();
    }

    public void pause() {
        Log.i(TAG, "comet client is paused.");
        // Deactivation makes the handshake and connect listeners ignore replies, and
        // HandshakeListener also resets the state to UNCONNECTED.
        connectionManager.deactivate();
    }

    public void resetSubscribeBackOff() {
        backoffStrategy.resetBackoffTime();
    }

    public void resume() {
        Log.i(TAG, "comet client is resumed");
        connectionManager.activate();
    }

    /**
     * These setters only swap the field; listener registrations made in the constructor still
     * point at the original objects.
     */
    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }


    public void setTransportProxy(TransportProxy transportProxy) {
        this.transportProxy = transportProxy;
    }

    public void setCustomHeader(String key, String value) {
        transportProxy.setCustomerHeader(key, value);
    }

    public void subscribe(String channel, CometService.OperationListener operationListener, CometService.MessageListener messageListener) {
        // Any name already in the map counts as subscribed; when a listener is given, the caller
        // is told through onFailure.
        if (channelManager.hasChannel(channel)) {
            Log.i(TAG, "Already subscribed to channel: " + channel);
            if (operationListener != null) {
                operationListener.onFailure(new CometException("Already subscribed to channel: " + channel));
            }
            return;
        }

        // Only an UNCONNECTED client starts a handshake; the subscribe request is still queued
        // right away with the current client id.
        if (connectionManager.getState() == ConnectionManager.State.UNCONNECTED) {
            connectionManager.handshake();
        }

        Channel metaSubscribeChannel = channelManager.getChannel(Channel.SUBSCRIBE);
        SubscribeListener subscribeListener = new SubscribeListener(channel, operationListener, messageListener, channelManager, transportProxy, this);
        // The listener is attached before the message is queued, so it is already in place when
        // the reply is routed through the meta channel.
        metaSubscribeChannel.addListener(subscribeListener);
        try {
            Message subscribeMessage = Message.createMessage(Channel.SUBSCRIBE, connectionManager.getClientId());
            subscribeMessage.setSubscpriton(channel);
            transportProxy.queueSend(subscribeMessage);
        } catch (CreateMessageException e) {
            // operationListener may be null here, as it is during resubscription, so it is checked
            // before use.
            if (operationListener != null) {
                operationListener.onFailure(new CometException("Failed to subscribe to channel:" + channel, e));
            }
        }
    }

    public void unsubscribe(String channel, CometService.OperationListener operationListener) {
        // Unlike subscribe, this method calls operationListener without a null check, so callers
        // must pass one.
        if (!channelManager.hasChannel(channel)) {
            Log.i(TAG, "Channel is not subscribed:" + channel);
            operationListener.onFailure(new CometException("Channel is not subscribed:" + channel));
            return;
        }
        // Remove the channel first, so no messages are delivered to it after onSuccess() is called.
        channelManager.removeChannel(channel);
        // For a wildcard channel, also remove its parent channel.
        int index = channel.lastIndexOf("/*");
        if (index > 0) {
            channelManager.removeChannel(channel.substring(0, index));
        }
        Channel metaSubscribeChannel = channelManager.getChannel(Channel.UNSUBSCRIBE);
        // The channel name becomes this listener's interest, so only the reply for this channel
        // triggers it and removes it.
        UnSubscribeListener unSubscribeListener = new UnSubscribeListener(operationListener, channel);
        metaSubscribeChannel.addListener(unSubscribeListener);
        try {
            Message unsubscribeMessage = Message.createMessage(Channel.UNSUBSCRIBE, connectionManager.getClientId());
            unsubscribeMessage.setSubscpriton(channel);
            transportProxy.queueSend(unsubscribeMessage);
        } catch (CreateMessageException e) {
            operationListener.onFailure(new CometException("Failed to unsubscribe to channel:" + channel, e));
        }
    }

    public void updateYTCookie(String ytCookie) {
        transportProxy.setYTCookie(ytCookie);
    }

    public interface ClientIdStorage {
        void updateRecentClientId(String clientId);

        String getRecentClientId();
    }
}
