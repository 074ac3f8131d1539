/*
 * Sends messages as one JSON array in an HTTP POST on a new background thread per request, then
 * hands the parsed reply or a failure to the listeners of the parent Transport. Two busy flags
 * allow one connect request and one other request in flight at a time: connect messages use one
 * slot, while handshake and batched messages share the other. Batched messages wait in
 * pendingMessages until the shared slot is free. When a non-connect request's response or caught
 * error is handled, unlockClient frees the slot and flushBatch sends everything queued meanwhile
 * as a single request.
 */
package com.yahoo.onepush.notification.comet.transport;

import android.text.TextUtils;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.util.URL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class HttpTransport extends Transport {
    private static final String TAG = HttpTransport.class.getName();
    /**
     * Replaced as a whole by setHeaders and read entry by entry when a connection opens, so a
     * request carries whichever map is set at that moment.
     */
    private ConcurrentMap<String, String> headers = new ConcurrentHashMap<String, String>();
    /**
     * Messages from send(List) wait here until the c2s slot is free; flushBatch drains all of them
     * into one request.
     */
    private final List<Message> pendingMessages = Collections.synchronizedList(new ArrayList<Message>());
    /**
     * True while a handshake or batch request is in flight; set by compareAndSet in send and
     * flushBatch, cleared in unlockClient.
     */
    private final AtomicBoolean c2sBusy = new AtomicBoolean(false);
    /**
     * True while a connect request is in flight; another connect message arriving then is dropped
     * with only a log line.
     */
    private final AtomicBoolean connectBusy = new AtomicBoolean(false);
    /**
     * Built from mServerEndpoint on the first post unless setUrl has already supplied one.
     */
    private URL endpointUrl;

    public HttpTransport(String serverEndpoint) {
        super(serverEndpoint);
    }

    /**
     * Runs on a SendThread. Each handled outcome ends in handleResponseBody or notifyFailure, and
     * both release the busy slot this request holds.
     */
    private void postMessages(List<Message> messages) {
        HttpURLConnection conn = null;
        try {
            if (endpointUrl == null) {
                synchronized (this) {
                    // Checked again under the lock so two SendThreads starting together build the
                    // URL only once.
                    if (endpointUrl == null) {
                        endpointUrl = new URL(mServerEndpoint);
                    }
                }
            }
            conn = endpointUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // Pairs with openResponseStream, which unwraps gzip only when the server answers with
            // that Content-Encoding.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }

            // 300000 ms is five minutes, applied to establishing the connection.
            conn.setConnectTimeout(300000);

            String body = buildRequestBody(messages);
            // Failure is reported before any bytes are written, and notifyFailure still frees the
            // slot.
            if (TextUtils.isEmpty(body)) {
                notifyFailure(new CometException("Failed to generate post body"), messages);
                return;
            }

            // Logs the headers as the connection holds them, not as the headers field holds them.
            Map<String, List<String>> headers = conn.getRequestProperties();
            Log.d(TAG, "Request URL: " + mServerEndpoint);
            Log.d(TAG, "Request headers:");
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                String key = header.getKey();
                // Credentials are not written to the log
                if (TransportProxy.HTTP_HEADER_AUTHORIZATION.equalsIgnoreCase(key)
                        || TransportProxy.HTTP_HEADER_COOKIE.equalsIgnoreCase(key)) {
                    Log.d(TAG, key + ": <redacted>");
                } else {
                    Log.d(TAG, key + ": " + header.getValue());
                }
            }
            Log.d(TAG, "Request body: ");
            Log.d(TAG, body);

            // Writing and closing the stream sends the request; getBytes uses the platform default
            // charset.
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(body.getBytes());
            out.flush();
            out.close();

            InputStream resInputStream;
            // getResponseCode blocks until the server answers; only 200 counts as success, and any
            // other status goes to the failure branch.
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                String responseBody;
                resInputStream = openResponseStream(conn, conn.getInputStream());
                responseBody = readResponseBody(resInputStream);

                // An empty 200 body is still a failure, so listeners are told and the slot is
                // freed.
                if (!TextUtils.isEmpty(responseBody)) {
                    handleResponseBody(responseBody, messages);
                } else {
                    notifyFailure(new CometException("Empty response"), messages);
                }
            } else {
                Log.e(TAG, "HTTP status: " + status);
                // When present, the error body goes into the exception message for listeners.
                resInputStream = openResponseStream(conn, conn.getErrorStream());
                String responseBody = readResponseBody(resInputStream);

                if (!TextUtils.isEmpty(responseBody)) {
                    notifyFailure(new CometException("HTTP not 200 OK: " + responseBody), messages);
                } else {
                    notifyFailure(new CometException("HTTP not 200 OK"), messages);
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Malformed URL: " + mServerEndpoint);
            notifyFailure(new CometException("Malformed URL: " + mServerEndpoint, e), messages);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "HTTP timeout: " + e.getMessage());
            notifyFailure(new CometException("HTTP timeout", e), messages);
        } catch (IOException e) {
            Log.e(TAG, "HTTP error: " + e.getMessage());
            notifyFailure(new CometException("HTTP connection error", e), messages);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Picks the slot to free from the finished request. A single /meta/connect message frees
     * connectBusy; anything else, such as a handshake or a batch of two messages, frees c2sBusy.
     */
    private void unlockClient(List<Message> messages) {
        if (messages.size() > 1 || !"/meta/connect".equals(messages.get(0).getChannel())) {
            c2sBusy.set(false);
            Log.v(TAG, "unlock c2s client");
            // Without this, messages queued while the slot was busy would wait until the next
            // send(List) call.
            flushBatch();
        } else {
            Log.v(TAG, "unlock s2c client");
            connectBusy.set(false);
        }
    }

    /**
     * Accepts only handshake and connect messages and throws AssertionError for any other channel.
     * A busy handshake goes to notifyListeners, not notifyFailure, because unlockClient would free
     * the slot held by the request still in flight.
     */
    @Override
    public void send(Message message) {
        String channel = message.getChannel();
        if (!"/meta/connect".equals(channel) && !"/meta/handshake".equals(channel)) {
            throw new AssertionError("Channel should either /meta/handshake or /meta/connect");
        }

        List<Message> messages = Collections.synchronizedList(Collections.singletonList(message));
        if ("/meta/connect".equals(channel)) {
            if (connectBusy.compareAndSet(false, true)) {
                Log.v(TAG, "Sending connect message asynchronously ...");
                new SendThread(messages).start();
            } else {
                Log.d(TAG, "There is already one connecting message ongoing");
            }
        } else {
            if (c2sBusy.compareAndSet(false, true)) {
                Log.v(TAG, "Sending handshake message asynchronously ...");
                new SendThread(messages).start();
            } else {
                notifyListeners(new CometException("http client busy"), messages);
                Log.d(TAG, "c2s HTTP client is busy");
            }
        }
    }

    /**
     * Keeps the given map itself; TransportProxy passes a freshly built map on each dispatch.
     */
    public void setHeaders(ConcurrentMap<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(URL url) {
        this.endpointUrl = url;
    }

    /**
     * Claims the c2s slot before looking at the queue and gives it back at once if nothing is
     * waiting. The copy and clear happen under the list's lock, so a message added concurrently
     * lands in this batch or the next. For example, three messages queued during a handshake leave
     * in one POST.
     */
    private void flushBatch() {
        if (c2sBusy.compareAndSet(false, true)) {
            if (pendingMessages.isEmpty()) {
                c2sBusy.set(false);
                return;
            }

            List<Message> messages;
            synchronized (pendingMessages) {
                messages = new ArrayList<Message>(pendingMessages);
                pendingMessages.clear();
            }

            new SendThread(messages).start();
            Log.v(TAG, "flush message mC2SBatchMessagesToSend ...");
        } else {
            Log.d(TAG, "c2s HTTP client is busy");
        }
    }

    /**
     * Content-Encoding is compared case-sensitively with "gzip"; any other value, or no header, is
     * read as is through a buffer.
     */
    private InputStream openResponseStream(HttpURLConnection conn, InputStream stream) throws IOException {
        InputStream backStream;
        String contentEncoding = conn.getHeaderField("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equals("gzip")) {
            backStream = new GZIPInputStream(stream);
        } else {
            backStream = new BufferedInputStream(stream);
        }
        return backStream;
    }

    /**
     * Rejects handshake and connect messages with AssertionError before queuing any, so a list
     * containing one queues nothing. The rest go out now if the slot is free, otherwise after
     * unlockClient calls flushBatch.
     */
    @Override
    public void send(List<Message> messages) {
        for (int i = 0; i < messages.size(); i++) {
            String channel = messages.get(i).getChannel();
            if ("/meta/connect".equals(channel) || "/meta/handshake".equals(channel)) {
                throw new AssertionError("Channel should not be neither/meta/handshake nor /meta/connect");
            }
        }

        Log.v(TAG, "Add batch of messages to mC2SBatchMessagesToSend, waiting for sending ...");
        synchronized (pendingMessages) {
            pendingMessages.addAll(messages);
        }

        flushBatch();
    }

    /**
     * One array holding each message's JSON object in list order.
     */
    private String buildRequestBody(List<Message> messages) {
        JSONArray messagesJson = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            messagesJson.put(messages.get(i).getJsonObject());
        }
        return messagesJson.toString();
    }

    /**
     * Reads in 1024-byte chunks; on IOException it logs and returns what was read so far, possibly
     * empty, which postMessages treats as failure.
     */
    private String readResponseBody(InputStream is) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            while ((bytesRead = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, bytesRead);
            }
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error happened reading response: " + e.getMessage());
        }

        // The bytes are decoded once, whole, so a character split between two chunks stays whole.
        String body = new String(bytes.toByteArray());
        Log.d(TAG, "Response body: ");
        Log.d(TAG, body);
        return body;
    }

    /**
     * Frees the slot before parsing so the next request can start. On a parse error the original
     * messages fail through notifyListeners directly, since the slot is already released.
     */
    private void handleResponseBody(String body, List<Message> messages) {
        // Unlock the client.
        unlockClient(messages);

        List<Message> received = new ArrayList<Message>();
        try {
            JSONArray messagesJson = new JSONArray(body.trim());
            for (int i = 0; i < messagesJson.length(); i++) {
                received.add(new Message(messagesJson.getJSONObject(i)));
            }

            notifyListeners(received);
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.getMessage() + " response: " + body);
            notifyListeners(new CometException("JSON parse error:" + body, e), messages);
        }
    }

    /**
     * Releases before notifying, so a listener that resends from its callback finds the slot free.
     */
    private void notifyFailure(CometException e, List<Message> messages) {
        unlockClient(messages);
        notifyListeners(e, messages);
    }

    /**
     * One new thread per request, running postMessages on the list it was given.
     */
    private class SendThread extends Thread {
        private final List<Message> messages;

        SendThread(List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            postMessages(messages);
        }
    }
}
