/*
 * Stand-in for the push SDK's comet (long-poll) server (com.yahoo.onepush.notification.comet), which can't be had here:
 * a small HTTP server on a loopback port. Every POST carries a JSON array of messages and is answered with a JSON
 * array. /meta/handshake (only with a cookie header: the comet service is the signed-in user's) gives a new clientId;
 * /meta/subscribe and /meta/unsubscribe keep or drop the client's subscription; /meta/connect is held until a message
 * waits for the client (or `timeout` ms pass) and answers the waiting messages, then its own reply; /meta/disconnect
 * forgets the client. A clientId it did not give out is answered unsuccessful with the advice to handshake again.
 * publish(channel, data) queues {channel, id, data} for each client subscribed to the channel, or to "channel/*" or
 * "parent/*" (one level). Point R.string.onepush_comet_url at http://127.0.0.1:<port>/comet to use it.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CometServer {

    private static final class Client {
        final Set<String> subscriptions = new HashSet<>();
        final List<JsonObject> waiting = new ArrayList<>();
    }

    private final long timeout;
    private final Map<String, Client> clients = new HashMap<>();
    private int nextMessageId = 1;
    private HttpServer server;

    /** A connect is held at most timeout ms. */
    public CometServer(long timeout) {
        this.timeout = timeout;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // A held connect must not keep the other lane's requests waiting.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            notifyAll();
        }
    }

    /** Queues the data for every client subscribed to the channel; returns how many clients it went to. */
    public synchronized int publish(String channel, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.addProperty("id", String.valueOf(nextMessageId++));
        message.add("data", data);
        int receivers = 0;
        for (Client client : clients.values()) {
            for (String subscription : client.subscriptions) {
                if (matches(subscription, channel)) {
                    client.waiting.add(message);
                    receivers++;
                    break;
                }
            }
        }
        notifyAll();
        return receivers;
    }

    private static boolean matches(String subscription, String channel) {
        if (subscription.equals(channel)) {
            return true;
        }
        if (!subscription.endsWith("/*")) {
            return false;
        }
        String base = subscription.substring(0, subscription.length() - 2);
        return channel.equals(base)
                || channel.startsWith(base + "/") && channel.indexOf('/', base.length() + 1) < 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonArray answer = new JsonArray();
        int status = 200;
        try {
            JsonArray messages = JsonParser.parseString(LocalServer.readBody(exchange.getRequestBody())).getAsJsonArray();
            String cookie = exchange.getRequestHeaders().getFirst("cookie");
            for (JsonElement element : messages) {
                answer.addAll(answer(element.getAsJsonObject(), cookie));
            }
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("successful", false);
            error.addProperty("error", "400::" + e.getMessage());
            answer.add(error);
        }
        LocalServer.send(exchange, status, answer.toString());
    }

    private synchronized JsonArray answer(JsonObject message, String cookie) {
        String channel = message.get("channel").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("channel", channel);
        if (message.has("id")) {
            reply.add("id", message.get("id"));
        }
        JsonArray answer = new JsonArray();
        if ("/meta/handshake".equals(channel)) {
            if (cookie == null || cookie.isEmpty()) {
                return refuse(answer, reply, "401::no cookie", "none");
            }
            String clientId = UUID.randomUUID().toString();
            clients.put(clientId, new Client());
            reply.addProperty("clientId", clientId);
            reply.addProperty("version", "1.0");
            JsonArray types = new JsonArray();
            types.add("long-polling");
            reply.add("supportedConnectionTypes", types);
            reply.addProperty("successful", true);
            reply.add("advice", advice("retry"));
            answer.add(reply);
            return answer;
        }
        String clientId = message.has("clientId") ? message.get("clientId").getAsString() : "";
        reply.addProperty("clientId", clientId);
        if (message.has("subscription")) {
            reply.add("subscription", message.get("subscription"));
        }
        Client client = clients.get(clientId);
        if (client == null) {
            return refuse(answer, reply, "402::Unknown client", "handshake");
        }
        switch (channel) {
            case "/meta/connect":
                long until = System.currentTimeMillis() + timeout;
                while (client.waiting.isEmpty() && server != null && clients.get(clientId) == client
                        && System.currentTimeMillis() < until) {
                    try {
                        wait(until - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                for (JsonObject waiting : client.waiting) {
                    answer.add(waiting);
                }
                client.waiting.clear();
                reply.add("advice", advice("retry"));
                break;
            case "/meta/subscribe":
                client.subscriptions.add(message.get("subscription").getAsString());
                break;
            case "/meta/unsubscribe":
                client.subscriptions.remove(message.get("subscription").getAsString());
                break;
            case "/meta/disconnect":
                clients.remove(clientId);
                notifyAll();
                break;
            default:
                return refuse(answer, reply, "403::no publishing from clients", "retry");
        }
        reply.addProperty("successful", true);
        answer.add(reply);
        return answer;
    }

    private JsonArray refuse(JsonArray answer, JsonObject reply, String error, String reconnect) {
        reply.addProperty("successful", false);
        reply.addProperty("error", error);
        reply.add("advice", advice(reconnect));
        answer.add(reply);
        return answer;
    }

    private JsonObject advice(String reconnect) {
        JsonObject advice = new JsonObject();
        advice.addProperty("reconnect", reconnect);
        advice.addProperty("interval", 0);
        advice.addProperty("timeout", timeout);
        return advice;
    }
}
