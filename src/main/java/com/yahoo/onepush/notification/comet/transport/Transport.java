/*
 * Base for the ways Bayeux messages travel to the server at mServerEndpoint. Subclasses implement
 * both send methods and report results through the two notifyListeners methods. One reports
 * messages received; the other reports messages that failed to send, with the exception. Listeners
 * sit in a synchronized list and may be added at any time, even during delivery.
 */
package com.yahoo.onepush.notification.comet.transport;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Carries Bayeux messages to the comet server and tells its listeners what came back.
 */
public abstract class Transport {

    /**
     * Receives the server's messages, or the messages that could not be sent.
     */
    public interface TransportListener {
        void onReceive(List<Message> messages);

        void onFailureToSend(List<Message> messages, CometException e);
    }

    protected final String mServerEndpoint;
    /**
     * synchronizedList lets addListener and the copy below run on different threads.
     */
    private final List<TransportListener> listeners = Collections.synchronizedList(new ArrayList<TransportListener>());

    protected Transport(String serverEndpoint) {
        mServerEndpoint = serverEndpoint;
    }

    public void addListener(TransportListener listener) {
        listeners.add(listener);
    }

    public abstract void send(Message message);

    public abstract void send(List<Message> messages);

    protected void notifyListeners(List<Message> received) {
        // Loops over a copy, so a listener added during delivery is not called this round and
        // cannot cause a ConcurrentModificationException.
        for (TransportListener listener : copyOfListeners()) {
            listener.onReceive(received);
        }
    }

    protected void notifyListeners(CometException e, List<Message> unsent) {
        for (TransportListener listener : copyOfListeners()) {
            listener.onFailureToSend(unsent, e);
        }
    }

    private List<TransportListener> copyOfListeners() {
        // Iterating a synchronizedList requires holding its lock. The ArrayList copy constructor
        // iterates, so it runs inside this block.
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
