/*
 * Stand-in for the event-upload library's collection servers (com.yahoo.uda.yi13n), which can't be had here: a small
 * HTTPS server on a loopback port, with the key store it is given. It takes the batches Uploader POSTs to
 * /v1/public/yql (form field q, an INSERT whose value is base64 of gzipped JSON {"r": [events], "bp": {...}}) and the
 * single events LogDirect GETs from /p, keeps every event it received, and answers 200. Point
 * R.string.ANALYTICS_ENDPOINT_URL at 127.0.0.1:<port> to use it; the client must trust the key store's certificate.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

public class TelemetryServer {

    private static final String INSERT_PREFIX = "VALUES ('";

    private final SSLContext sslContext;
    private final List<JsonObject> events = new ArrayList<>();
    private HttpsServer server;

    public TelemetryServer(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/v1/public/yql", this::handleBatch);
        server.createContext("/p", this::handleDirect);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every event received so far, batched or direct, in the order received. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    private void handleBatch(HttpExchange exchange) throws IOException {
        String form = LocalServer.readBody(exchange.getRequestBody());
        try {
            String query = null;
            for (String field : form.split("&")) {
                if (field.startsWith("q=")) {
                    query = URLDecoder.decode(field.substring(2), "UTF-8");
                }
            }
            int start = query.indexOf(INSERT_PREFIX) + INSERT_PREFIX.length();
            byte[] gzipped = Base64.getMimeDecoder().decode(query.substring(start, query.lastIndexOf("')")));
            String json = LocalServer.readBody(new GZIPInputStream(new ByteArrayInputStream(gzipped)));
            JsonObject batch = JsonParser.parseString(json).getAsJsonObject();
            synchronized (this) {
                for (JsonElement event : batch.getAsJsonArray("r")) {
                    events.add(event.getAsJsonObject());
                }
            }
            LocalServer.send(exchange, 200, "{\"query\":{\"count\":" + batch.getAsJsonArray("r").size() + "}}");
        } catch (RuntimeException | IOException e) {
            LocalServer.send(exchange, 400, "{\"error\":\"unreadable batch\"}");
        }
    }

    private void handleDirect(HttpExchange exchange) throws IOException {
        JsonObject event = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String field : query.split("&")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    event.addProperty(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
                }
            }
        }
        synchronized (this) {
            events.add(event);
        }
        LocalServer.send(exchange, 200, "");
    }
}
