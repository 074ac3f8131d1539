/*
 * Represents one named comet channel and the listeners waiting on it. Messages and send failures
 * arrive through the package-private deliver methods, which pick each listener whose interest is
 * null or equals the message's subscription and then call it. On the five meta channel names,
 * picked listeners are removed as they are picked, so each fires once; listeners on other channels
 * stay until cleared. The slave flag is only stored here for callers to read.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Channel {
    public static final String HANDSHAKE = "/meta/handshake";
    public static final String CONNECT = "/meta/connect";
    public static final String DISCONNECT = "/meta/disconnect";
    public static final String SUBSCRIBE = "/meta/subscribe";
    public static final String UNSUBSCRIBE = "/meta/unsubscribe";

    private final String name;
    private boolean slave;
    /**
     * This list is synchronized, but iteration and compound edits also lock on it explicitly, as
     * notifyListeners and removeAllListeners do.
     */
    private final List<ChannelListener> listeners = Collections.synchronizedList(new ArrayList<ChannelListener>());

    public Channel(String name) {
        this.name = name;
    }

    static boolean isMetaChannelName(String name) {
        return name.equals(HANDSHAKE) || name.equals(CONNECT) || name.equals(DISCONNECT) ||
                name.equals(SUBSCRIBE) || name.equals(UNSUBSCRIBE);
    }

    private void notifyListeners(Message message, CometException cometException) {
        // Matches are copied under the lock and called after it is released, so callbacks run
        // without holding it and may add listeners to this channel.
        List<ChannelListener> listenersToNotify = new ArrayList<>();
        synchronized (listeners) {
            Iterator<ChannelListener> it = listeners.iterator();
            while (it.hasNext()) {
                ChannelListener channelListener = it.next();
                // if channel listener's interest is not null and not equal to subscription, skip.
                if (channelListener.getInterest() != null && !channelListener.getInterest().equals(message.getSubscription())) {
                    continue;
                }
                listenersToNotify.add(channelListener);
                // Only matched listeners are removed, so a meta listener waiting for a different
                // subscription stays registered for its own reply.
                if (isMetaChannel()) {
                    // listeners on meta channels are single use; remove them
                    it.remove();
                }
            }
        }

        for (ChannelListener channelListener : listenersToNotify) {
            // A null exception selects onReceive; deliverFailure passes a non-null one to select
            // onFailureToSend.
            if (cometException == null) {
                channelListener.onReceive(message);
            } else {
                channelListener.onFailureToSend(message, cometException);
            }
        }
    }

    public void addListener(ChannelListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the live list itself rather than a snapshot, so later changes here are visible to
     * the caller.
     */
    public List<ChannelListener> getListeners() {
        return listeners;
    }

    public String getName() {
        return name;
    }

    public boolean isMetaChannel() {
        return isMetaChannelName(name);
    }

    public boolean isSlaveChannel() {
        return slave;
    }

    /**
     * This is a one-way flag that nothing here clears; Client.resubscribeChannels skips channels
     * marked this way.
     */
    public void markAsSlaveChannel() {
        slave = true;
    }

    void deliver(Message message) {
        notifyListeners(message, null);
    }

    void deliverFailure(Message message, CometException cometException) {
        notifyListeners(message, cometException);
    }

    void removeAllListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
