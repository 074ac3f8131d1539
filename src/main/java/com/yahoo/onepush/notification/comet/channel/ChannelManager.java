/*
 * Keeps the name-to-channel map for the comet client and routes transport results into it. A
 * received message goes to its named channel: meta channels always get it, and application
 * channels get it only while in the foreground. Otherwise it is saved in shared preferences and
 * replayed when onActivate runs. Send failures are routed without the foreground check. On
 * disconnect, application channels are dropped and meta-channel listeners are failed, so pending
 * operations learn the connection ended.
 */
package com.yahoo.onepush.notification.comet.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationActivityLifecycleCallbacks;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.message.CreateMessageException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager implements MessageHandler, ConnectionListener {
    private static final String TAG = ChannelManager.class.getName();
    private final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<>();

    /**
     * Starts from the lifecycle tracker's current state, then follows onActivate and onDeactivate.
     */
    private boolean inForeground;

    public ChannelManager() {
        inForeground = NotificationActivityLifecycleCallbacks.inForeground();
    }

    /**
     * Keeps at most one message per channel, because the channel name is the key; a second
     * background message for the same channel overwrites the first before replay.
     */
    private void saveMessage(String channel, Message message) {
        SharedPreferences sharedPref = CometService.getAppContext()
                .getSharedPreferences("notification_comet_messages_to_deliver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(channel, message.toString());
        editor.apply();
    }

    /**
     * Both list builders snapshot the map's values, so a concurrent put or remove may or may not
     * be reflected.
     */
    private List<Channel> getMetaChannels() {
        List<Channel> metaChannelList = Collections.synchronizedList(new ArrayList<Channel>());

        for (Channel channel: channels.values()) {
            if (channel.isMetaChannel()) {
                metaChannelList.add(channel);
            }
        }
        return metaChannelList;
    }

    public List<String> getAppChannelList() {
        List<String> appChannelList = Collections.synchronizedList(new ArrayList<String>());

        for (Channel channel: channels.values()) {
            if (!channel.isMetaChannel()) {
                appChannelList.add(channel.getName());
            }
        }
        return appChannelList;
    }

    public Channel getChannel(String name) {
        // Creates the channel on first request, so calling this also makes hasChannel true for
        // that name; putIfAbsent keeps an existing entry, and the stored instance is returned.
        channels.putIfAbsent(name, new Channel(name));
        return channels.get(name);
    }

    public boolean hasChannel(String channelToFind) {
        return channels.containsKey(channelToFind);
    }

    @Override
    public void onActivate() {
        inForeground = true;
        restoreMessages();
    }

    @Override
    public void onDeactivate() {
        inForeground = false;
    }

    @Override
    public void onDisconnect() {
        // Dropping application channels means a later subscribe to the same name is not rejected
        // as a duplicate.
        List<String> channelList = getAppChannelList();
        for (String channel : channelList) {
            channels.remove(channel);
        }

        List<Channel> metaChannels = getMetaChannels();
        for (Channel channel : metaChannels) {
            // The delivery removes matching meta listeners, because they are single-use.
            try {
                channel.deliverFailure(Message.createMessage(channel.getName(), null),
                        new CometException("disconnect called, will not send other messages"));
            } catch (CreateMessageException e) {
                // should never happen
                channel.removeAllListeners();
            }
        }
    }

    @Override
    public void onFailureToSend(Message message, CometException cometException) {
        // A message without a channel cannot be routed, so it fails loudly here, whereas onReceive
        // silently drops the same case.
        if (TextUtils.isEmpty(message.getChannel())) {
            throw new AssertionError(); // should never happen
        }
        Channel channel = channels.get(message.getChannel());
        // Failures for channels no longer in the map, such as one removed by unsubscribe, are
        // dropped.
        if (channel != null) {
            channel.deliverFailure(message, cometException);
        }
    }

    @Override
    public void onReceive(Message message) {
        String channelToDeliver = message.getChannel();
        if (TextUtils.isEmpty(channelToDeliver)) {
            return;
        }
        Channel channel = channels.get(channelToDeliver);
        if (channel != null) {
            // save or deliver the message
            if (channel.isMetaChannel() || inForeground) {
                channel.deliver(message);
            } else {
                // Example: a message on /news that arrives in the background is stored under the
                // key /news. It is delivered by restoreMessages on the next onActivate, but only
                // if /news is still in the map then.
                saveMessage(channelToDeliver, message);
            }
        }
    }

    @Override
    public void onSuccessfulHandshake(String clientId) {
    }

    public void removeChannel(String name) {
        // Meta channels hold the single-use operation listeners and are never removed through this
        // method.
        if (Channel.isMetaChannelName(name)) {
            Log.w(TAG, "Removing a meta channel is not allowed: " + name);
            return;
        }
        if (!hasChannel(name)) {
            Log.e(TAG, "Channel to remove does not exists");
            return;
        }
        channels.remove(name);
    }

    public void setChannel(String name, Channel channel) {
        channels.put(name, channel);
    }

    /**
     * Reads every entry, clears the store, and only then delivers, so each saved message is
     * replayed at most once; entries whose channel is no longer registered are discarded.
     */
    private void restoreMessages() {
        Context context = CometService.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences("notification_comet_messages_to_deliver", Context.MODE_PRIVATE);
        // Get all messages we saved
        Map<String, ?> channelsToDeliver = sharedPref.getAll();
        // clear all pref
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        for (Map.Entry<String, ?> entry : channelsToDeliver.entrySet()) {
            String channelToDeliver = entry.getKey();
            String messageString = (String) entry.getValue();
            Channel channel = channels.get(channelToDeliver);
            if (channel != null) {
                try {
                    Message messageToDeliver = new Message(new JSONObject(messageString));
                    channel.deliver(messageToDeliver);
                } catch (JSONException e) {
                    // An entry that fails to parse is logged and skipped; the remaining entries
                    // are still delivered.
                    Log.e(TAG, "JSON error:" + e.getMessage());
                }
            }
        }
    }
}
