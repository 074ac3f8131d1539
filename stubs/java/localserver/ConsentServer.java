/*
 * Stand-in for the privacy SDK's consent server (com.quatador.mobile.privacy.PrivacyTrapsManager), which can't be had
 * here: a small HTTPS server on a loopback port, with the key store it is given. POST /v1/consentCheck gives the device
 * (its deviceIdentifiers) a guc of its own, kept here with the jurisdiction of the country in its deviceLocale, and in a
 * GDPR country a trap (openUri, the consent page) until consent is given. POST /v1/consentRecord answers the record
 * kept for the guc sent, or 403 when the request carries no guc this server gave out (the SDK then checks for a trap
 * and asks again). GET /consent?guc=<guc>&<consent>=optedIn|optedOut (the consent page) keeps the choices given.
 * Point R.string.privacy_traps_host at 127.0.0.1:<port> to use it; the client must trust the key store's certificate.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public class ConsentServer {

    /** Countries whose devices get GDPR jurisdiction: the EU, the EEA and the UK. */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB"));
    private static final long RECHECK_SECONDS = 3600;
    private static final long EXPIRY_SECONDS = 86400;

    private final SSLContext sslContext;
    private final Map<String, String> gucByDevice = new HashMap<>();
    private final Map<String, JsonObject> recordByGuc = new HashMap<>();
    private HttpsServer server;

    public ConsentServer(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/v1/consentCheck", this::handleCheck);
        server.createContext("/v1/consentRecord", this::handleRecord);
        server.createContext("/consent", this::handleConsentPage);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The record kept for a guc this server gave out, or null. */
    public synchronized JsonObject recordOf(String guc) {
        JsonObject record = recordByGuc.get(guc);
        return record == null ? null : record.deepCopy();
    }

    private void handleCheck(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(LocalServer.readBody(exchange.getRequestBody())).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000L;
        JsonObject answer = new JsonObject();
        synchronized (this) {
            String device = deviceOf(request);
            String guc = gucByDevice.get(device);
            if (guc == null) {
                guc = UUID.randomUUID().toString().replace("-", "");
                gucByDevice.put(device, guc);
                String locale = request.has("deviceLocale") ? request.get("deviceLocale").getAsString() : "";
                String country = locale.contains("-") ? locale.substring(locale.lastIndexOf('-') + 1).toUpperCase() : "";
                JsonObject record = new JsonObject();
                record.addProperty("jurisdiction", country);
                record.addProperty("isGDPRJurisdiction", String.valueOf(GDPR_COUNTRIES.contains(country)));
                recordByGuc.put(guc, record);
            }
            JsonObject record = recordByGuc.get(guc);
            boolean gdpr = Boolean.parseBoolean(record.get("isGDPRJurisdiction").getAsString());
            answer.addProperty("guc", guc);
            answer.addProperty("recheckTime", now + RECHECK_SECONDS);
            answer.addProperty("jurisdiction", record.get("jurisdiction").getAsString());
            answer.addProperty("isGDPRJurisdiction", gdpr);
            if (gdpr && !record.has("coreEuConsent")) {
                answer.addProperty("openUri", "https://" + exchange.getLocalAddress().getHostString() + ":"
                        + server.getAddress().getPort() + "/consent?guc=" + guc);
                answer.addProperty("openUriExpiryTime", now + RECHECK_SECONDS);
            }
        }
        LocalServer.send(exchange, 200, answer.toString());
    }

    private void handleRecord(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(LocalServer.readBody(exchange.getRequestBody())).getAsJsonObject();
        String guc = request.has("guc") ? request.get("guc").getAsString() : null;
        JsonObject record = guc == null ? null : recordOf(guc);
        if (record == null) {
            LocalServer.send(exchange, 403, "{\"error\":\"no consent check for this device\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        JsonObject data = new JsonObject();
        data.add("consentRecord", record);
        JsonObject cacheControl = new JsonObject();
        cacheControl.addProperty("recheckTime", now + RECHECK_SECONDS);
        cacheControl.addProperty("expiryTime", now + EXPIRY_SECONDS);
        JsonObject meta = new JsonObject();
        meta.add("cacheControl", cacheControl);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("meta", meta);
        LocalServer.send(exchange, 200, answer.toString());
    }

    private void handleConsentPage(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String field : query == null ? new String[0] : query.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        synchronized (this) {
            JsonObject record = recordByGuc.get(fields.remove("guc"));
            if (record == null) {
                LocalServer.send(exchange, 404, "{\"error\":\"unknown guc\"}");
                return;
            }
            for (Map.Entry<String, String> choice : fields.entrySet()) {
                record.addProperty(choice.getKey(), choice.getValue());
            }
        }
        LocalServer.send(exchange, 200, "{}");
    }

    /** A device is the set of its identifiers, whatever their order. */
    private static String deviceOf(JsonObject request) {
        Set<String> identifiers = new TreeSet<>();
        JsonArray array = request.has("deviceIdentifiers") ? request.getAsJsonArray("deviceIdentifiers") : new JsonArray();
        for (JsonElement identifier : array) {
            identifiers.add(identifier.toString());
        }
        return String.join(",", identifiers);
    }
}
