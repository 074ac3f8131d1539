/*
 * Stand-in for the push SDK's registration server (com.quatador.mobile.shadowfax), which can't be had here: a small
 * HTTP server on a loopback port. POST /v1/registrations keeps the device's registration (app, os, deviceIds,
 * deviceInfo, pushInfo) and answers its registrationId: the one the x-rivendell-regid header names, if this server
 * gave it out, else a new one. /v1/associations, for the registration its x-rivendell-regid header names, keeps the
 * {type, value, attributes} POSTed (one per type and value), removes the one DELETEd and GETs them all as an array.
 * Point R.string.shadowfax_endpoint at http://127.0.0.1:<port>/ to use it.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushServer {

    private static final String REGISTRATION_ID_HEADER = "x-rivendell-regid";

    private final Map<String, JsonObject> registrations = new HashMap<>();
    private final Map<String, JsonArray> associations = new HashMap<>();
    private HttpServer server;

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/registrations", this::handleRegistration);
        server.createContext("/v1/associations", this::handleAssociations);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The registration kept under the id, or null. */
    public synchronized JsonObject registration(String registrationId) {
        JsonObject registration = registrations.get(registrationId);
        return registration == null ? null : registration.deepCopy();
    }

    private void handleRegistration(HttpExchange exchange) throws IOException {
        JsonObject registration = JsonParser.parseString(LocalServer.readBody(exchange.getRequestBody())).getAsJsonObject();
        String registrationId = exchange.getRequestHeaders().getFirst(REGISTRATION_ID_HEADER);
        synchronized (this) {
            if (registrationId == null || !registrations.containsKey(registrationId)) {
                registrationId = UUID.randomUUID().toString();
            }
            registrations.put(registrationId, registration);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("registrationId", registrationId);
        LocalServer.send(exchange, 200, answer.toString());
    }

    private void handleAssociations(HttpExchange exchange) throws IOException {
        String registrationId = exchange.getRequestHeaders().getFirst(REGISTRATION_ID_HEADER);
        String method = exchange.getRequestMethod();
        JsonObject association = "GET".equals(method) ? null
                : JsonParser.parseString(LocalServer.readBody(exchange.getRequestBody())).getAsJsonObject();
        String answer;
        synchronized (this) {
            if (registrationId == null || !registrations.containsKey(registrationId)) {
                LocalServer.send(exchange, 404, "{\"error\":\"unknown registration\"}");
                return;
            }
            JsonArray kept = associations.computeIfAbsent(registrationId, id -> new JsonArray());
            if (association != null) {
                for (int index = kept.size() - 1; index >= 0; index--) {
                    JsonObject old = kept.get(index).getAsJsonObject();
                    if (old.get("type").equals(association.get("type")) && old.get("value").equals(association.get("value"))) {
                        kept.remove(index);
                    }
                }
                if ("POST".equals(method)) {
                    kept.add(association);
                }
            }
            answer = association == null ? kept.toString() : "{}";
        }
        LocalServer.send(exchange, 200, answer);
    }
}
