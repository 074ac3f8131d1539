/*
 * Wraps one JSON object as a message whose getters use the opt accessors, so missing fields give
 * empty strings, null objects or false instead of exceptions. createMessage builds outgoing
 * messages: each gets a process-wide increasing id, the channel and any clientId, plus
 * channel-specific fields. Handshake adds version and supported connection types, connect adds
 * connection type, and subscribe and unsubscribe add an ext object with API version, auth info and
 * a hashed device id. The ext table is built once on first use and shared by all messages, and the
 * device id is computed once and kept in shared preferences.
 */
package com.yahoo.onepush.notification.comet.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.comet.channel.Channel;

import java.security.MessageDigest;
import java.util.Formatter;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class representing messages.
 */
public class Message {

    private static final String TAG = Message.class.getSimpleName();

    // common json fields of messages
    public static final String CHANNEL_FIELD = "channel";
    public static final String CLIENT_ID_FIELD = "clientId";
    public static final String DATA_FIELD = "data";
    public static final String ERROR_FIELD = "error";
    public static final String ID_FIELD = "id";
    public static final String SUCCESSFUL_FIELD = "successful";

    // msgChannel
    public static final String MSG_CHANNEL = "msgChannel";
    public static final String MSG_ID = "msgId";
    public static final String SUBSCRIPTION_FIELD = "subscription";

    // extension json fields
    public static final String EXT_FIELD = "ext";

    // comet advice fields
    public static final String ADVICE_FIELD = "advice";
    public static final String RECONNECT_FIELD = "reconnect";
    public static final String CATCHUP_FIELD = "catchup";
    public static final String TIMEOUT_FIELD = "timeout";
    public static final String INTERVAL_FIELD = "interval";

    public static final String SUPPORTED_CONNECTION_TYPES_FIELD = "supportedConnectionTypes";
    public static final String CONNECTION_TYPE_FIELD = "connectionType";

    // reconnect values
    public static final String RECONNECT_RETRY_VALUE = "retry";
    public static final String RECONNECT_HANDSHAKE_VALUE = "handshake";
    public static final String RECONNECT_NONE_VALUE = "none";

    // handshake fields
    public static final String VERSION_FIELD = "version";

    // subscribe extension fields
    public static final String EXT_COMET_API_VERSION_FIELD = "Comet-api-version";
    public static final String EXT_COMET_COMET_AUTH_TOKEN = "Comet-auth-token";
    public static final String EXT_COMET_DEVICE_ID = "Comet-device-id";
    public static final String EXT_COMET_SUBSCRIBER_AUTH_INFO_FIELD = "Comet-subscriber-auth-info";

    /**
     * Maps a channel name to its ext object; volatile so other threads see the lazy initialization
     * in createMessage fully built.
     */
    private static volatile JSONObject channelExtensions;

    /**
     * Shared by all messages, giving ids "0", "1", "2" and so on; after Integer.MAX_VALUE,
     * getAndIncrement wraps to negative values.
     */
    private static final AtomicInteger messageCounter = new AtomicInteger(0);

    private final JSONObject json;

    /**
     * The object is kept, not copied, so the setters and getJsonObject work on the caller's
     * instance.
     */
    public Message(JSONObject json) {
        this.json = json;
    }


    /**
     * Synchronized so two threads do not both compute and store an id. A stored non-empty id is
     * returned as is; otherwise one is hashed from the serial and ANDROID_ID and saved.
     */
    private synchronized static String getDeviceId() {
        String uniqueID = "";
        Context context = NotificationService.getAppContext();
        SharedPreferences sharedPrefs =
                context.getSharedPreferences(
                        "membership_nsdk_device_id", Context.MODE_PRIVATE);
        try {
            uniqueID = sharedPrefs.getString("device_id", "");
        } catch (ClassCastException e) {
            com.yahoo.onepush.notification.Log.e(TAG, Log.getStackTraceString(e));
        }

        if (!TextUtils.isEmpty(uniqueID)) {
            return uniqueID;
        }

        // find serial of phone if available
        StringBuilder builder = new StringBuilder();
        String serial = null;
        // Build.SERIAL exists from Gingerbread on, and "unknown" is the platform's value when no
        // serial is available, so both cases leave serial null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !TextUtils.isEmpty(Build.SERIAL) &&
                !Build.SERIAL.equals("unknown")) {
            serial = Build.SERIAL;
        }
        com.yahoo.onepush.notification.Log.d(TAG, "Serial is " + serial);
        if (serial != null) {
            builder.append(serial);
        }

        // find android_id of phone if available
        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        com.yahoo.onepush.notification.Log.d(TAG, "Android id is " + androidId);
        // A null ANDROID_ID is appended as the text "null"; with a serial, the hash input is the
        // serial followed directly by the android id.
        builder.append(androidId);


        // store computed values to preference for use later
        uniqueID = sha1Hex(builder.toString());
        // apply writes in the background, so the id is returned before the write completes.
        sharedPrefs.edit()
                   .putString("device_id", uniqueID)
                   .apply();
        com.yahoo.onepush.notification.Log.d(TAG, "setDeviceId: " + uniqueID);

        return uniqueID;
    }

    private static void initChannelExtensions() throws JSONException {
        JSONObject extensions = new JSONObject();
        JSONObject subscribeExt = new JSONObject();
        subscribeExt.put(EXT_COMET_API_VERSION_FIELD, "1.1");
        // JSONObject.NULL keeps the key in the output with a JSON null, where a Java null would
        // leave it out.
        subscribeExt.put(EXT_COMET_SUBSCRIBER_AUTH_INFO_FIELD, JSONObject.NULL);

        // Both channels share one object, so any change to it shows up in both.
        extensions.put("/meta/subscribe", subscribeExt);
        extensions.put("/meta/unsubscribe", subscribeExt);
        channelExtensions = extensions;
    }

    public static Message createMessage(String channel, String clientId) throws CreateMessageException {
        try {
            // Double-checked: the second test inside the lock stops a thread that waited on the
            // lock from rebuilding the table.
            if (channelExtensions == null) {
                synchronized (Message.class) {
                    if (channelExtensions == null) {
                        initChannelExtensions();
                    }
                }
            }

            JSONObject json = new JSONObject();
            json.put(ID_FIELD, Integer.toString(messageCounter.getAndIncrement()));
            json.put(CHANNEL_FIELD, channel);

            // Channels without a table entry get no ext field.
            if (channelExtensions.optJSONObject(channel) != null) {
                json.put(EXT_FIELD, channelExtensions.optJSONObject(channel));
            }
            if (clientId != null) {
                json.put(CLIENT_ID_FIELD, clientId);
            }

            if (channel.equals("/meta/handshake")) {
                json.put(VERSION_FIELD, "1.2");
                json.put(SUPPORTED_CONNECTION_TYPES_FIELD, new JSONArray("[\"long-polling\"]"));
            } else if (channel.equals("/meta/connect")) {
                json.put(CONNECTION_TYPE_FIELD, "long-polling");
            } else if (channel.equals("/meta/subscribe") || channel.equals("/meta/unsubscribe")) {
                // Never null, because both channels have table entries. The device id is written
                // into the shared ext object itself, so it stays there for every later subscribe
                // and unsubscribe message.
                JSONObject extJson = json.optJSONObject(EXT_FIELD);
                extJson.put(EXT_COMET_DEVICE_ID, getDeviceId());
            }

            return new Message(json);
        } catch (JSONException e) {
            // Any JSON failure surfaces as CreateMessageException with the JSONException as its
            // cause.
            throw new CreateMessageException("JSON erorr happened", e);
        }
    }

    public JSONObject getAdvice() {
        return this.json.optJSONObject(ADVICE_FIELD);
    }

    public String getChannel() {
        return this.json.optString(CHANNEL_FIELD);
    }

    /**
     * Returns an empty string, not null, when the field is missing, so a handshake reply without
     * clientId yields an empty id.
     */
    public String getClientId() {
        return this.json.optString(CLIENT_ID_FIELD);
    }

    public JSONObject getData() {
        return this.json.optJSONObject(DATA_FIELD);
    }

    public String getError() {
        return this.json.optString(ERROR_FIELD);
    }

    public JSONObject getExt() {
        return this.json.optJSONObject(EXT_FIELD);
    }

    public String getId() {
        return this.json.optString(ID_FIELD);
    }

    /**
     * Returns the live object; changes through it alter this message.
     */
    public JSONObject getJsonObject() {
        return this.json;
    }

    public String getSubscription() {
        return this.json.optString(SUBSCRIPTION_FIELD);
    }

    public boolean isMetaMessage()  {
        String channel = this.json.optString(CHANNEL_FIELD);
        // A missing or empty channel counts as non-meta without building a Channel.
        if (channel == null || channel.isEmpty()) {
            return false;
        }
        return new Channel(channel).isMetaChannel();
    }

    /**
     * As with the other setters, put with a null value removes the field rather than storing null,
     * and a failure is only logged.
     */
    public void setAdvice(JSONObject advice) {
        try {
            this.json.put(ADVICE_FIELD, advice);
        } catch (JSONException e) {
            com.yahoo.onepush.notification.Log.e(TAG, "Set advice field failed: " + e.getMessage());
        }
    }

    public void setCatchup(JSONArray catchup) {
        try {
            this.json.put(CATCHUP_FIELD, catchup);
        } catch (JSONException e) {
            com.yahoo.onepush.notification.Log.e(TAG, "Set catchup field failed: " + e.getMessage());
        }
    }

    public void setClientId(String clientId) {
        try {
            this.json.put(CLIENT_ID_FIELD, clientId);
        } catch (JSONException e) {
            com.yahoo.onepush.notification.Log.e(TAG, "Set ClientId failed: " + e.getMessage() + ". clientId:" + clientId);
        }
    }

    public void setSubscpriton(String subscription) {
        try {
            this.json.put(SUBSCRIPTION_FIELD, subscription);
        } catch (JSONException e) {
            com.yahoo.onepush.notification.Log.e(TAG, "Set subscription field failed: " + e.getMessage() + ". value:" + subscription);
        }

    }

    public void setSuccessful(boolean successful) {
        try {
            this.json.put(SUCCESSFUL_FIELD, successful);
        } catch (JSONException e) {
            com.yahoo.onepush.notification.Log.e(TAG, "Set successful field failed: " + e.getMessage());
        }
    }

    /**
     * False when the field is absent.
     */
    public boolean successful() {
        return this.json.optBoolean(SUCCESSFUL_FIELD);
    }

    @Override
    public String toString() {
        return this.json.toString();
    }

    /**
     * Gives 40 lowercase hex characters, two per digest byte, so a byte of -1 formats as "ff". On
     * any failure it logs and returns the input unhashed, so the device id would be the raw serial
     * and android id.
     */
    private static String sha1Hex(String data)  {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            md.update(data.getBytes("UTF-8"));
            sha1hash = md.digest();
            Formatter formatter = new Formatter();
            for (byte hash : sha1hash) {
                formatter.format("%02x", hash);
            }
            String result = formatter.toString();
            formatter.close();
            return result;
        } catch (Exception e) {
            com.yahoo.onepush.notification.Log.w(TAG, e.getMessage());
            return data;
        }
    }
}
