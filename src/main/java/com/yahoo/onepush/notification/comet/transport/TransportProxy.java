/*
 * Stands between callers and a Transport: it adds auth, cookie and custom headers before every
 * send, and passes transport callbacks to each registered MessageHandler. Messages without a
 * client id wait in queuedMessages until onSuccessfulHandshake stamps the id on each and sends
 * them as one batch. Ids of received non-meta messages are kept per channel, and each
 * /meta/connect sent through send carries them as a catch-up array until a handshake clears them.
 */
package com.yahoo.onepush.notification.comet.transport;

import android.text.TextUtils;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.message.MessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TransportProxy queues messages until a clientId is assigned and sends
 * catch-up records of received messages with connect messages.
 */
@SuppressWarnings("deprecation")
public class TransportProxy implements Transport.TransportListener, ConnectionListener {
    /**
     * Also read by HttpTransport to redact this header from its logs.
     */
    public static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
    public static final String AUTHORIZATION_STRING_PREFIX = "Basic token=";
    /**
     * HttpTransport compares this name ignoring case.
     */
    public static final String HTTP_HEADER_COOKIE = "cookie";
    /**
     * Created as an HttpTransport; headers are pushed only when it is one.
     */
    private Transport transport;
    private String authToken = null;
    private String yCookie = null;
    /**
     * Maps each channel to the ids of its messages in the latest received batch. If channel A gets
     * ids 1 and 2 in one batch and id 3 in a later one, A maps to [3], not [1, 2, 3].
     */
    private final ConcurrentMap<String, List<String>> catchupIds = new ConcurrentHashMap<String, List<String>>();
    private final List<MessageHandler> messageHandlers = Collections.synchronizedList(new ArrayList<MessageHandler>());
    private Map<String, String> customerHeaders = new ConcurrentHashMap<String, String>();
    private final List<Message> queuedMessages = Collections.synchronizedList(new ArrayList<Message>());

    public TransportProxy(String serverEndpoint) {
        transport = new HttpTransport(serverEndpoint);
        transport.addListener(this);
    }

    /**
     * Returns early so an empty batch is never sent. The copy and clear run under the list's lock,
     * so a message queued concurrently is either in this batch or stays queued.
     */
    private synchronized void assignClientId(String clientId) {
        if (queuedMessages.isEmpty()) {
            return;
        }

        List<Message> batchMessages;

        synchronized (queuedMessages) {
            batchMessages = new ArrayList<Message>(queuedMessages);
            queuedMessages.clear();
        }

        for (Message message : batchMessages) {
            message.setClientId(clientId);
        }

        sendBatch(batchMessages);
    }

    /**
     * Groups by channel first, then puts each group, so a channel is replaced only when this batch
     * has a message on it.
     */
    private void recordCatchupIds(List<Message> messages) {
        Map<String, List<String>> perChannelIds = new HashMap<String, List<String>>();
        for (Message msg : messages) {
            if (msg.isMetaMessage()) {
                continue;
            }

            String channel = msg.getChannel();
            if (!perChannelIds.containsKey(channel)) {
                perChannelIds.put(channel, new ArrayList<String>());
            }

            perChannelIds.get(channel).add(msg.getId());
        }

        for (String channel : (Set<String>) perChannelIds.keySet()) {
            catchupIds.put(channel, perChannelIds.get(channel));
        }
    }

    public void addListener(MessageHandler listener) {
        synchronized (messageHandlers) {
            messageHandlers.add(listener);
        }
    }

    @Override
    public void onFailureToSend(List<Message> messages, CometException e) {
        for (Message msg : messages) {
            notifyFailed(msg, e);
        }
    }

    @Override
    public void onReceive(List<Message> messages) {
        // Ids are recorded before handlers run, so a connect sent from a handler already carries
        // them.
        recordCatchupIds(messages);

        for (Message msg : messages) {
            notifyReceived(msg);
        }
    }

    @Override
    public void onSuccessfulHandshake(String clientId) {
        // Ids from the earlier session are dropped before queued messages go out with the new id.
        catchupIds.clear();
        assignClientId(clientId);
    }

    /**
     * A message with a client id goes at once as a batch of one; otherwise it waits for the next
     * successful handshake.
     */
    public void queueSend(Message message) {
        if (!TextUtils.isEmpty(message.getClientId())) {
            sendBatch(Collections.singletonList(message));
        } else {
            synchronized (queuedMessages) {
                queuedMessages.add(message);
            }
        }
    }

    /**
     * Only connect messages get catch-up, and only when ids are recorded. With {A: [1, 2]} the
     * array is [{"msgId":"1","msgChannel":"A"}, {"msgId":"2","msgChannel":"A"}]. Ids stay after
     * sending, so repeated connects repeat them until new messages arrive or a handshake clears
     * them.
     */
    public void send(Message message) {
        String channel = message.getChannel();
        if ("/meta/connect".equals(channel) && !catchupIds.isEmpty()) {
            JSONArray ids = new JSONArray();
            for (String ch : catchupIds.keySet()) {
                for (String id : catchupIds.get(ch)) {
                    JSONObject msgId = new JSONObject();
                    try {
                        msgId.put("msgId", id);
                        msgId.put("msgChannel", ch);
                    } catch (JSONException e) {
                        String body = "JSON error: " + e.getMessage();
                    }
                    ids.put(msgId);
                }
            }
            message.setCatchup(ids);
        }

        dispatchMessage(message);
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * <pre>
     * Customer headers are the headers which are associated with each comet access requests, e.g. sending handshake, connect requests
     *
     * Developers can use this function to set the customer headers
     * </pre>
     */
    public void setCustomerHeader(String headerName, String headerValue) {
        // Copied into the headers of every later send; ConcurrentHashMap throws
        // NullPointerException on a null name or value.
        customerHeaders.put(headerName, headerValue);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    /**
     * Sent in the "cookie" header on later requests.
     */
    public void setYTCookie(String yCookie) {
        this.yCookie = yCookie;
    }

    /**
     * Headers are rebuilt on each send, so a changed token or cookie applies to the next request.
     */
    private void dispatchMessage(Message message) {
        if (transport instanceof HttpTransport) {
            ((HttpTransport) transport).setHeaders(buildHeaders());
        }

        transport.send(message);
    }

    /**
     * Starts from the custom headers; the auth token and cookie then overwrite a custom header of
     * exactly the same name. With authToken "abc" this adds Authorization: Basic token=abc.
     */
    private ConcurrentMap<String, String> buildHeaders() {
        ConcurrentMap<String, String> headers = new ConcurrentHashMap<String, String>(customerHeaders);
        if (authToken != null) {
            headers.put(HTTP_HEADER_AUTHORIZATION, AUTHORIZATION_STRING_PREFIX + authToken);
        }
        if (yCookie != null) {
            headers.put(HTTP_HEADER_COOKIE, yCookie);
        }

        return headers;
    }

    private void sendBatch(List<Message> messages) {
        if (transport instanceof HttpTransport) {
            ((HttpTransport) transport).setHeaders(buildHeaders());
        }

        transport.send(messages);
    }

    /**
     * These connection callbacks take no action here.
     */
    @Override
    public void onActivate() {
    }

    /**
     * Copies the handlers under the list's lock, so the lock is not held while handlers run and a
     * handler added mid-callback cannot break the loop.
     */
    private void notifyReceived(Message message) {
        List<MessageHandler> listeners;
        synchronized (messageHandlers) {
            listeners = new ArrayList<MessageHandler>(messageHandlers);
        }

        for (MessageHandler handler : listeners) {
            handler.onReceive(message);
        }
    }

    /**
     * Each handler is told once per failed message.
     */
    private void notifyFailed(Message message, CometException e) {
        List<MessageHandler> listeners;
        synchronized (messageHandlers) {
            listeners = new ArrayList<MessageHandler>(messageHandlers);
        }

        for (MessageHandler handler : listeners) {
            handler.onFailureToSend(message, e);
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onDeactivate() {
    }
}
