/*
 * Runs the client session over the transport: handshake moves state from UNCONNECTED to
 * CONNECTING, connect sends a connect message from CONNECTING or CONNECTED, and disconnect returns
 * to UNCONNECTED. The handle methods take the outcome of a handshake or connect and use the
 * reconnect advice to pick the next step: another connect, a new handshake, or a disconnect.
 * onReceive refreshes advice from every received message, and a send that fails with a socket
 * timeout forces handshake advice. Each scheduled retry waits the advised interval plus the
 * current backoff, which grows on failures and resets on success.
 */
package com.yahoo.onepush.notification.comet.connection;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationActivityLifecycleCallbacks;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.channel.Channel;
import com.yahoo.onepush.notification.comet.channel.ChannelManager;
import com.yahoo.onepush.notification.comet.channel.ConnectListener;
import com.yahoo.onepush.notification.comet.channel.HandshakeListener;
import com.yahoo.onepush.notification.comet.message.CreateMessageException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;
import com.yahoo.onepush.notification.comet.transport.TransportProxy;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionManager implements MessageHandler {

    private static final String LOG_TAG = ConnectionManager.class.getName();

    private final ChannelManager channelManager;

    /**
     * Plain iteration must hold this list's lock. The notify paths that copy the list first call
     * listeners outside the lock, so a callback cannot hold up threads that are adding listeners.
     */
    private final List<ConnectionListener> listeners = Collections.synchronizedList(new ArrayList<ConnectionListener>());

    private final TransportProxy transportProxy;

    private AdviceStore advice;

    private BackoffStrategy backoffStrategy;

    /**
     * Null until a handshake succeeds under retry advice; each connect and disconnect message
     * carries it.
     */
    private String clientId = null;

    private AtomicBoolean active;

    public enum State {
        UNCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Gates the two entry points: handshake proceeds only from UNCONNECTED, and connect only from
     * CONNECTING or CONNECTED.
     */
    private State state = State.UNCONNECTED;

    public ConnectionManager(ChannelManager channelManager, TransportProxy transportProxy) {
        this.channelManager = channelManager;
        this.transportProxy = transportProxy;
        this.transportProxy.addListener(this);
        this.advice = new AdviceStore();
        this.backoffStrategy = new BackoffStrategy();

        // Starts active only if the app is in the foreground when the manager is built.
        active = new AtomicBoolean(NotificationActivityLifecycleCallbacks.inForeground());
    }

    private void scheduleConnect() {
        backoffStrategy.delayExecute(new ConnectTask(this), getInterval());
    }

    private void scheduleHandshake() {
        backoffStrategy.delayExecute(new ReHandshakeTask(this), getInterval());
    }

    private int getInterval() {
        // Parses the interval advice. A non-integer value such as "1.5" throws
        // NumberFormatException, and negatives clamp to zero, so "-100" gives 0.
        int interval = Integer.parseInt(advice.getSetting(AdviceStore.INTERVAL));
        return interval <= 0 ? 0 : interval;
    }

    private void notifyHandshakeSuccess() {
        List<ConnectionListener> localCopy;
        synchronized (listeners) {
            localCopy = new ArrayList<>(listeners);
        }
        for (ConnectionListener listener : localCopy) {
            listener.onSuccessfulHandshake(clientId);
        }
    }

    /**
     * Activate the connection and notify the listeners.
     */
    public void activate() {
        active.set(true);
        synchronized (listeners) {
            for (ConnectionListener listener : listeners) {
                listener.onActivate();
            }
        }
        // From CONNECTING or CONNECTED, the connect is sent at once instead of waiting for a
        // scheduled one.
        if (state == State.UNCONNECTED) {
            handshake();
        } else {
            connect();
        }
    }

    public void addListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void connect() {
        if (state != State.CONNECTING && state != State.CONNECTED) {
            Log.i(LOG_TAG, "current state: " + state + " is neither CONNECTED nor CONNECTING. Just skip connect");
            return;
        }

        // The listener is registered before sending so it is in place when the reply comes back.
        channelManager.getChannel("/meta/connect").addListener(new ConnectListener(this));
        try {
            Message message = Message.createMessage("/meta/connect", clientId);
            transportProxy.send(message);
        } catch (CreateMessageException e) {
            Log.e(LOG_TAG, "Create connect message failed: " + e.getMessage());
            // The retry is scheduled before the backoff grows, so it uses the old backoff. With
            // backoff 0, this retry waits only the interval and the next one waits 10000 more.
            scheduleConnect();
            backoffStrategy.increaseBackoffTime();
        }
    }

    /**
     * Deactivate the connection and notify the listeners.
     */
    public void deactivate() {
        active.set(false);
        synchronized (listeners) {
            for (ConnectionListener listener : listeners) {
                listener.onDeactivate();
            }
        }
    }

    public void disconnect() {
        List<ConnectionListener> localCopy;
        synchronized (listeners) {
            localCopy = new ArrayList<>(listeners);
        }
        for (ConnectionListener listener : localCopy) {
            listener.onDisconnect();
        }
        // Only a CONNECTING or CONNECTED session is ended. The message captures the clientId when
        // created, so clearing it afterwards does not affect the queued message.
        if (state == State.CONNECTED || state == State.CONNECTING) {
            try {
                Message message = Message.createMessage("/meta/disconnect", clientId);
                transportProxy.queueSend(message);
            } catch (CreateMessageException e) {
                Log.e(LOG_TAG, "Create disconnect message failed: " + e.getMessage());
            }
            setClientId(null);
        }
        // State ends UNCONNECTED in every case, so a later handshake passes its state check.
        setState(State.UNCONNECTED);
    }

    public String getClientId() {
        return clientId;
    }

    public State getState() {
        return state;
    }

    public void handleSuccessfulConnect() {
        backoffStrategy.resetBackoffTime();
        setState(State.CONNECTED);

        // Under retry advice each success schedules the next connect, which keeps the polling loop
        // going; none ends the session.
        switch (advice.getSetting(AdviceStore.RECONNECT)) {
            case AdviceStore.RECONNECT_RETRY_VALUE:
                scheduleConnect();
                break;
            case AdviceStore.RECONNECT_HANDSHAKE_VALUE:
                scheduleHandshake();
                break;
            case AdviceStore.RECONNECT_NONE_VALUE:
                disconnect();
                break;
            default:
                Log.e(LOG_TAG, "Invalid reconnect advice: " + advice.getSetting(AdviceStore.RECONNECT));
                break;
        }
    }

    public void handleSuccessfulHandshake(Message message) {
        backoffStrategy.resetBackoffTime();

        // Only retry advice adopts the reply's clientId and notifies listeners; under handshake
        // advice the id is dropped and another handshake is scheduled. State stays CONNECTING,
        // which connect accepts.
        switch (advice.getSetting(AdviceStore.RECONNECT)) {
            case AdviceStore.RECONNECT_RETRY_VALUE:
                setClientId(message.getClientId());
                notifyHandshakeSuccess();
                scheduleConnect();
                break;
            case AdviceStore.RECONNECT_HANDSHAKE_VALUE:
                scheduleHandshake();
                break;
            case AdviceStore.RECONNECT_NONE_VALUE:
                disconnect();
                break;
            default:
                Log.e(LOG_TAG, "Invalid reconnect advice: " + advice.getSetting(AdviceStore.RECONNECT));
                break;
        }
    }

    public void handleUnsuccessfulConnect() {
        switch (advice.getSetting(AdviceStore.RECONNECT)) {
            // Here the backoff grows before scheduling, so the first failed connect waits the
            // interval plus 10000.
            case AdviceStore.RECONNECT_RETRY_VALUE:
                backoffStrategy.increaseBackoffTime();
                scheduleConnect();
                break;
            case AdviceStore.RECONNECT_HANDSHAKE_VALUE:
                // A fresh handshake starts without backoff.
                backoffStrategy.resetBackoffTime();
                scheduleHandshake();
                break;
            case AdviceStore.RECONNECT_NONE_VALUE:
                disconnect();
                break;
            default:
                Log.e(LOG_TAG, "Invalid reconnect advice: " + advice.getSetting(AdviceStore.RECONNECT));
        }
    }

    public void handleUnsuccessfulHandshake() {
        if (AdviceStore.RECONNECT_NONE_VALUE.equals(advice.getSetting(AdviceStore.RECONNECT))) {
            disconnect();
        } else {
            // Resetting to UNCONNECTED lets the scheduled handshake pass its state check. The
            // backoff grows after scheduling, so this retry uses the old value.
            setState(State.UNCONNECTED);
            scheduleHandshake();
            backoffStrategy.increaseBackoffTime();
        }
    }

    public void handshake() {
        if (state != State.UNCONNECTED) {
            Log.i(LOG_TAG, "current state: " + state + " is not UNCONNECTED. Just skip handshake");
            return;
        }
        // Moving to CONNECTING first makes a second call skip while this handshake is pending. The
        // clientId, advice and auth token are cleared so the new session starts from defaults.
        setState(State.CONNECTING);
        setClientId(null);
        advice.reset();
        transportProxy.setAuthToken(null);

        Channel channel = channelManager.getChannel("/meta/handshake");
        channel.addListener(new HandshakeListener(this));
        try {
            // No clientId is sent; handleSuccessfulHandshake takes it from the reply.
            Message message = Message.createMessage("/meta/handshake", null);
            transportProxy.send(message);
        } catch (CreateMessageException e) {
            Log.e(LOG_TAG, "Create handshake message failed: " + e.getMessage());
            scheduleHandshake();
            backoffStrategy.increaseBackoffTime();
        }
    }

    /**
     * Check if the connection manager is active
     *
     * @return if the connection manager is active
     */
    public boolean isActive() {
        return active.get();
    }

    @Override
    public void onFailureToSend(Message message, CometException exception) {
        // Only a socket timeout under the CometException switches the advice to handshake. Other
        // failures leave advice as it is, and later received advice or a handshake reset can
        // replace it.
        if (exception.getCause() instanceof SocketTimeoutException) {
            advice.putSetting(AdviceStore.RECONNECT, AdviceStore.RECONNECT_HANDSHAKE_VALUE);
        }
    }

    @Override
    public void onReceive(Message message) {
        // Every received message, meta or not, may change settings, and keys beyond the three
        // known ones are stored too.
        advice.applyAdvice(message);
    }

    /**
     * Replacing the store drops the current settings; the new store is read from the next step on.
     */
    public void setAdvice(AdviceStore advice) {
        this.advice = advice;
    }

    public void setBackoffStrategy(BackoffStrategy backoffStrategy) {
        this.backoffStrategy = backoffStrategy;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setState(State state) {
        this.state = state;
    }

}
