/*
 * Stand-in for the config SDK's traffic splitter (com.yahoo.android.yconfig), which can't be had here: a small HTTP
 * server on a loopback port. It answers the POSTed request of yconfig's ParameterProvider with the config of
 * stubs/resources/localserver/config.json: its "feature" values, and each experiment with the bucket assigned to the
 * device (chosen from the device id and the experiment's name) or, for responseType "all", with every bucket.
 * A request for the assigned buckets carrying the current changeIndex is answered 304. Point
 * R.string.CUSTOMIZE_ENDPOINT_URL at http://127.0.0.1:<port>/ to use it.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigServer {

    private final JsonObject config;
    private HttpServer server;

    public ConfigServer() {
        try (InputStream in = ConfigServer.class.getResourceAsStream("/localserver/config.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                LocalServer.send(exchange, 405, null);
                return;
            }
            JsonObject request = JsonParser.parseString(LocalServer.readBody(exchange.getRequestBody())).getAsJsonObject();
            String changeIndex = config.get("changeIndex").getAsString();
            boolean all = request.has("responseType") && "all".equals(request.get("responseType").getAsString());
            if (!all && request.has("changeIndex") && changeIndex.equals(request.get("changeIndex").getAsString())) {
                LocalServer.send(exchange, 304, null);
                return;
            }
            String deviceId = request.has("deviceId") ? request.get("deviceId").getAsString() : "";
            exchange.getResponseHeaders().set("ETag", "\"config-" + changeIndex + "\"");
            exchange.getResponseHeaders().set("x-request-id", UUID.randomUUID().toString());
            LocalServer.send(exchange, 200, answer(deviceId, all, changeIndex).toString());
        } catch (RuntimeException e) {
            LocalServer.send(exchange, 400, null);
        }
    }

    private JsonObject answer(String deviceId, boolean all, String changeIndex) {
        JsonObject answer = new JsonObject();
        answer.addProperty("changeIndex", changeIndex);
        answer.add("feature", config.getAsJsonObject("feature").deepCopy());
        JsonObject experiments = new JsonObject();
        for (Map.Entry<String, JsonElement> experiment : config.getAsJsonObject("experiments").entrySet()) {
            JsonObject buckets = experiment.getValue().getAsJsonObject().getAsJsonObject("variants");
            List<String> names = new ArrayList<>(buckets.keySet());
            String assigned = names.get(Math.floorMod((deviceId + experiment.getKey()).hashCode(), names.size()));
            JsonObject variants = new JsonObject();
            for (String name : names) {
                if (all || name.equals(assigned)) {
                    variants.add(name, buckets.get(name).deepCopy());
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("assigned", assigned);
            entry.add("variants", variants);
            experiments.add(experiment.getKey(), entry);
        }
        answer.add("experiments", experiments);
        return answer;
    }
}
