/*
 * Stand-in for the app's backends, which can't be had here: one small HTTP server on a loopback port that answers the
 * shop API (UrlMgr's hosts, reached through cn.pelsanex Service), the search API (the search SDK's hosts, image search
 * included, and the app's own search query on /v1/public/yql) and the message box's API. Every answer is computed from
 * the catalogue (stubs/resources/localserver/catalogue.json) and from what earlier calls stored: wssids, cart items,
 * likes, orders, payments, the buyer's profile, the messages' read state and the uploaded pictures. It also serves a
 * plain placeholder for every image, a file at the app's download URL, and the pay page: a billing stand-in that never
 * takes a payment (it sends the buyer back unpaid to the app's fail URL). Run it alone with
 * `java -cp target/classes:<gson> localserver.LocalServer [port]`.
 * It is the feedback service too: it keeps each report the feedback SDK posts to /api/v2/feedback.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class LocalServer {
    /** The most distinct items a cart holds; more are answered in failedIds. */
    static final int CART_CAPACITY = 50;
    private static final String SHOP_API = "/api/m/v1";
    private static final String IMAGE_SEARCH = "/api/imageSearch/v2/";

    private final JsonObject catalogue;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> variants = new LinkedHashMap<>();
    private final Map<String, JsonObject> merchants = new LinkedHashMap<>();
    private final Set<String> wssids = new HashSet<>();
    private final Map<String, JsonObject> cart = new LinkedHashMap<>();
    private final Map<String, JsonObject> likes = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The message box's read state: status per message id, and per "appId!category" the last seen time (ms). */
    private final Map<String, String> messageStatus = new LinkedHashMap<>();
    private final Map<String, Long> seenUntil = new LinkedHashMap<>();
    /** Image search: the uploaded pictures by their URL, and per request id the picture's URL and region. */
    private final Map<String, java.awt.image.BufferedImage> pictures = new LinkedHashMap<>();
    private final Map<String, String[]> imageRequests = new LinkedHashMap<>();
    private JsonObject profile = new JsonObject();
    private int nextId = 1;
    private HttpServer server;
    /** The feedback reports received: each one's parts by name (a file part by its file name). */
    private final List<Map<String, byte[]>> feedbackReports = new ArrayList<>();

    public LocalServer() {
        try (InputStream in = LocalServer.class.getResourceAsStream("/localserver/catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement m : catalogue.getAsJsonArray("merchants")) {
            merchants.put(str(m, "id"), m.getAsJsonObject());
        }
        for (JsonElement p : catalogue.getAsJsonArray("products")) {
            products.put(str(p, "id"), p.getAsJsonObject());
            for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variants")) {
                JsonObject variant = v.getAsJsonObject().deepCopy();
                variant.addProperty("parentId", str(p, "id"));
                variants.put(str(v, "id"), variant);
            }
        }
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/api/v2/feedback", this::feedback);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every feedback report received so far, in the order received. */
    public synchronized List<Map<String, byte[]>> feedbackReports() {
        return new ArrayList<>(feedbackReports);
    }

    public static void main(String[] args) throws IOException {
        LocalServer local = new LocalServer();
        int port = local.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Local server on http://127.0.0.1:" + port + " (shop API " + SHOP_API + ", search API /api/uther/v1)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/") || path.startsWith("/pay/") || path.startsWith("/downloads/")) {
            page(exchange, path);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject json = null;
        if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
            json = JsonParser.parseString(body).getAsJsonObject();
        } else if (type == null || !type.startsWith("image/")) {
            params.putAll(parse(body));
        }
        Answer answer;
        try {
            synchronized (this) {
                answer = path.contains(IMAGE_SEARCH) ? imageSearch(method, path.substring(path.indexOf(IMAGE_SEARCH) + IMAGE_SEARCH.length()), params, json, raw)
                        : route(method, path, params, json, exchange.getRequestHeaders().getFirst("wssid"));
            }
        } catch (RuntimeException e) {
            answer = new Answer(400, error("400", String.valueOf(e.getMessage())));
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String method, String path, Map<String, String> params, JsonObject json, String wssid) {
        int shop = path.indexOf(SHOP_API);
        if (shop >= 0) {
            return shop(method, path.substring(shop + SHOP_API.length()), params, json, wssid);
        }
        if (path.contains("/api/noldor/v1/")) {
            return messageBox(method, path.substring(path.indexOf("/api/noldor/v1/") + 15), params, json);
        }
        if (path.endsWith("/api/uther/v1")) {
            return new Answer(200, search(params));
        }
        if (path.endsWith("/api/egs/v1/assist")) {
            return new Answer(200, assist(params.getOrDefault("query", "")));
        }
        if (path.contains("/api/prism/v1/recommendedItemsByItem/")) {
            return new Answer(200, recommendations(path.substring(path.lastIndexOf('/') + 1)));
        }
        if (path.endsWith("/v1/public/yql")) {
            String q = params.getOrDefault("q", "");
            return new Answer(200, q.contains("ecsearch.sdk.search") ? commodities(q) : suggestions(q));
        }
        return new Answer(404, error("404", "no such path: " + path));
    }

    // ---- shop API ----

    private Answer shop(String method, String path, Map<String, String> params, JsonObject json, String wssid) {
        if (path.equals("/wssid")) {
            String issued = UUID.randomUUID().toString();
            wssids.add(issued);
            JsonObject out = new JsonObject();
            out.addProperty("wssid", issued);
            out.addProperty("expireDate", date(System.currentTimeMillis() + 24L * 3600 * 1000));
            return new Answer(200, out);
        }
        if (wssid != null && !wssid.isEmpty() && !wssids.contains(wssid)) {
            return new Answer(401, error("401", "wssid expired"));
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String resource = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        switch (resource) {
            case "products":
                if (id != null) {
                    return products.containsKey(id) ? new Answer(200, productDetail(id)) : new Answer(404, error("404", "no product " + id));
                }
                return new Answer(200, likedProducts(split(params.get("ids"))));
            case "variants":
                return new Answer(200, variantList(split(params.get("ids"))));
            case "cartItems":
                return cart(method, params);
            case "merchants":
                return id != null ? merchantDetail(id) : new Answer(200, merchantList(params));
            case "likes":
                return likes(method, params);
            case "categories":
                return category(id == null ? "0" : id);
            case "hotKeywords":
                return new Answer(200, with("keywords", catalogue.get("hotKeywords")));
            case "adBanners":
                JsonArray banners = new JsonArray();
                for (JsonElement b : catalogue.getAsJsonArray("banners")) {
                    JsonObject banner = b.getAsJsonObject().deepCopy();
                    banner.addProperty("imageUrl", url() + str(b, "imageUrl"));
                    banners.add(banner);
                }
                return new Answer(200, with("banners", banners));
            case "landingCollections":
                return new Answer(200, with("landingCollections", catalogue.get("landingCollections")));
            case "yahooappversion":
                return new Answer(200, version(params.getOrDefault("version", "0")));
            case "profiles":
                if (!method.equals("GET")) {
                    profile = json != null ? json : new Gson().toJsonTree(params).getAsJsonObject();
                    return new Answer(202, new JsonObject());
                }
                // The buyer's e-mail is the signed-in account's, which no form sends.
                profile.add("email", catalogue.getAsJsonObject("buyer").get("email"));
                return new Answer(200, with("purchaseInfo", profile));
            case "orders":
                return orders(method, parts, params, json);
            case "ecodes":
                return new Answer(201, ecode(id, JsonParser.parseString(params.get("items")).getAsJsonArray()));
            default:
                return new Answer(404, error("404", "no such resource: " + resource));
        }
    }

    private JsonObject productSummary(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "title", "property", "status", "currentPrice", "marketPrice", "soldQuantity",
                "availableQuantity", "maxPurchaseQuantity", "startDate", "redeemEndDate", "endDate", "merchantId", "deliveryText"}) {
            if (p.has(key)) {
                out.add(key, p.get(key));
            }
        }
        JsonObject m = merchants.get(str(p, "merchantId"));
        out.addProperty("discount", discount(p));
        out.addProperty("minPurchaseQuantity", "1");
        out.addProperty("stepPurchaseQuantity", "1");
        out.addProperty("productMaxPurchaseQuantity", str(p, "maxPurchaseQuantity"));
        if ("DEALS".equals(str(p, "property"))) {
            // A deal goes ahead once it has sold its dealOnQuantity.
            int missing = Integer.parseInt(str(p, "dealOnQuantity")) - Integer.parseInt(str(p, "soldQuantity"));
            out.addProperty("isDealsOn", String.valueOf(missing <= 0));
            if (missing > 0) {
                out.addProperty("toDealOnQuantity", String.valueOf(missing));
            }
        }
        out.addProperty("isLiked", likes.containsKey("PRODUCT:" + str(p, "id")));
        out.addProperty("likedCount", String.valueOf(likes.containsKey("PRODUCT:" + str(p, "id")) ? 1 : 0));
        out.add("images", images(str(p, "id")));
        out.addProperty("mername", str(m, "name"));
        out.add("paymentMethods", m.get("paymentMethods"));
        out.add("locations", m.get("locations"));
        out.add("shippingInfo", shipping(m));
        out.addProperty("shippingRuleId", str(m, "id"));
        return out;
    }

    /** One variant as the app reads it: its product's fields with the variant's id, option, price and stock. */
    private JsonObject variant(JsonObject v) {
        JsonObject p = products.get(str(v, "parentId"));
        JsonObject out = productSummary(p);
        out.addProperty("parentId", str(p, "id"));
        out.add("merchant", merchantSummary(merchants.get(str(p, "merchantId"))));
        out.addProperty("id", str(v, "id"));
        out.addProperty("title", str(p, "title") + " - " + str(v, "title"));
        out.addProperty("currentPrice", str(v, "currentPrice"));
        out.addProperty("availableQuantity", str(v, "availableQuantity"));
        out.addProperty("status", Integer.parseInt(str(v, "availableQuantity")) > 0 ? str(p, "status") : "SOLDOUT");
        JsonObject value = new JsonObject();
        value.addProperty("id", str(v, "id"));
        value.addProperty("name", str(v, "title"));
        JsonArray optionValues = new JsonArray();
        optionValues.add(value);
        out.add("optionValues", optionValues);
        return out;
    }

    private JsonObject productDetail(String id) {
        JsonObject p = products.get(id);
        JsonObject out = productSummary(p);
        out.addProperty("fullDesc", str(p, "title") + " from " + out.get("mername").getAsString());
        out.add("highlight", p.get("highlight"));
        out.add("disclaimer", p.get("disclaimer"));
        out.add("merchant", merchantSummary(merchants.get(str(p, "merchantId"))));
        JsonArray variantsOut = new JsonArray();
        JsonArray values = new JsonArray();
        for (JsonElement v : p.getAsJsonArray("variants")) {
            JsonObject variant = variant(variants.get(str(v, "id")));
            variant.addProperty("title", str(v, "title"));
            variantsOut.add(variant);
            values.add(variant.getAsJsonArray("optionValues").get(0));
        }
        out.add("variants", variantsOut);
        JsonObject spec = new JsonObject();
        spec.addProperty("name", "Option");
        spec.add("values", values);
        JsonArray options = new JsonArray();
        options.add(spec);
        out.add("options", options);
        return out;
    }

    /** The shipping methods a merchant offers; a method's fee before any rule frees it is its first rule's. */
    private JsonArray shipping(JsonObject merchant) {
        JsonArray out = new JsonArray();
        for (JsonElement s : catalogue.getAsJsonArray("shipping")) {
            if (merchant.getAsJsonArray("shipping").contains(s.getAsJsonObject().get("id"))) {
                JsonObject info = s.getAsJsonObject().deepCopy();
                info.addProperty("totalFee", Float.parseFloat(str(info.getAsJsonArray("chargeRules").get(0), "fee")));
                out.add(info);
            }
        }
        return out;
    }

    private JsonObject likedProducts(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (products.containsKey(id)) {
                list.add(productSummary(products.get(id)));
            }
        }
        JsonObject out = with("products", list);
        out.addProperty("resultsTotal", String.valueOf(list.size()));
        return out;
    }

    private JsonObject variantList(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (variants.containsKey(id)) {
                list.add(variant(variants.get(id)));
            }
        }
        JsonObject out = with("variants", list);
        out.addProperty("resultsTotal", String.valueOf(list.size()));
        return out;
    }

    private Answer cart(String method, Map<String, String> params) {
        JsonArray items = params.containsKey("cart")
                ? JsonParser.parseString(params.get("cart")).getAsJsonObject().getAsJsonArray("items") : new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String id = str(item, "productId");
            switch (method) {
                case "POST":
                    JsonObject kept = cart.get(id);
                    if (kept != null) {
                        kept.addProperty("quantity", String.valueOf(quantity(kept) + quantity(item)));
                    } else if (cart.size() >= CART_CAPACITY || !variants.containsKey(id) && !products.containsKey(id)) {
                        failed.add(id);
                    } else {
                        cart.put(id, cartItem(item));
                    }
                    break;
                case "PUT":
                    if (cart.containsKey(id)) {
                        cart.put(id, cartItem(item));
                    } else {
                        failed.add(id);
                    }
                    break;
                case "DELETE":
                    cart.remove(id);
                    break;
                default:
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("resultsTotal", String.valueOf(cart.size()));
        JsonArray list = new JsonArray();
        int limit = Integer.parseInt(params.getOrDefault("limit", "0"));
        cart.values().stream().limit(limit > 0 ? limit : cart.size()).forEach(list::add);
        out.add("items", list);
        out.add("failedIds", failed);
        return new Answer(method.equals("GET") ? 200 : method.equals("POST") ? 201 : 202, out);
    }

    private JsonObject cartItem(JsonObject item) {
        JsonObject out = item.deepCopy();
        JsonObject variant = variants.get(str(item, "productId"));
        String productId = variant != null ? str(variant, "parentId") : str(item, "productId");
        out.addProperty("merchantId", str(products.get(productId), "merchantId"));
        out.addProperty("groupId", str(products.get(productId), "merchantId"));
        if (!out.has("updatedDate")) {
            out.addProperty("updatedDate", date(System.currentTimeMillis()));
        }
        return out;
    }

    private JsonObject merchantSummary(JsonObject m) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "name", "type", "description", "contactPhone", "contactEmail", "contactAddress", "website"}) {
            out.add(key, m.get(key));
        }
        long count = products.values().stream().filter(p -> str(p, "merchantId").equals(str(m, "id"))).count();
        out.addProperty("totalProductCount", String.valueOf(count));
        out.addProperty("isLiked", likes.containsKey("MERCHANT:" + str(m, "id")));
        out.add("logoImages", images(str(m, "id")));
        return out;
    }

    private Answer merchantDetail(String id) {
        JsonObject m = merchants.get(id);
        if (m == null) {
            return new Answer(404, error("404", "no merchant " + id));
        }
        JsonObject out = merchantSummary(m);
        JsonArray categories = new JsonArray();
        for (JsonElement c : m.getAsJsonArray("categories")) {
            JsonObject category = categoryById(c.getAsString()).deepCopy();
            long count = products.values().stream().filter(p -> str(p, "categoryId").equals(c.getAsString())
                    && str(p, "merchantId").equals(id)).count();
            category.addProperty("productsCount", String.valueOf(count));
            categories.add(category);
        }
        out.add("categories", categories);
        JsonArray promotions = new JsonArray();
        for (JsonObject p : products.values()) {
            if (str(p, "merchantId").equals(id)) {
                JsonObject bean = new JsonObject();
                bean.addProperty("id", str(p, "id"));
                bean.addProperty("title", str(p, "title"));
                bean.addProperty("image", image(str(p, "id")));
                bean.addProperty("currentPrice", str(p, "currentPrice"));
                bean.addProperty("buyPrice", str(p, "marketPrice"));
                bean.addProperty("property", str(p, "property"));
                bean.addProperty("redeemEndDate", str(p, "redeemEndDate"));
                bean.addProperty("salesValume", Integer.parseInt(str(p, "soldQuantity")));
                bean.addProperty("discountPercent", Integer.parseInt(discount(p)));
                promotions.add(bean);
            }
        }
        out.add("promotionProducts", promotions);
        JsonArray banners = new JsonArray();
        JsonObject banner = new JsonObject();
        banner.addProperty("imageUrl", image(id + "-banner"));
        banner.addProperty("targetLink", "store:" + id);
        banners.add(banner);
        out.add("banners", banners);
        return new Answer(200, out);
    }

    private JsonObject merchantList(Map<String, String> params) {
        List<String> ids = split(params.get("ids"));
        String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : merchants.values()) {
            boolean byId = ids.isEmpty() || ids.contains(str(m, "id"));
            boolean byName = q.isEmpty() || (str(m, "name") + " " + str(m, "description")).toLowerCase(Locale.ROOT).contains(q);
            if (byId && byName) {
                found.add(m);
            }
        }
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            list.add(merchantSummary(found.get(i)));
        }
        JsonObject out = with("merchants", list);
        out.addProperty("resultsTotal", String.valueOf(found.size()));
        out.addProperty("nextOffset", offset + limit < found.size() ? String.valueOf(offset + limit) : "");
        return out;
    }

    private Answer likes(String method, Map<String, String> params) {
        if (!method.equals("GET")) {
            JsonArray objects = JsonParser.parseString(params.get("likes")).getAsJsonObject().getAsJsonArray("likeObjects");
            for (JsonElement e : objects) {
                String key = str(e, "targetType") + ":" + str(e, "targetId");
                if (method.equals("POST")) {
                    JsonObject like = e.getAsJsonObject().deepCopy();
                    like.addProperty("id", "L" + nextId++);
                    likes.put(key, like);
                } else {
                    likes.remove(key);
                }
            }
        }
        String filter = params.get("typeFilter");
        JsonArray list = new JsonArray();
        likes.values().stream().filter(l -> filter == null || filter.equals(str(l, "targetType"))).forEach(list::add);
        JsonObject out = with("likeObjects", list);
        out.addProperty("resultsTotal", String.valueOf(list.size()));
        return new Answer(method.equals("GET") ? 200 : method.equals("POST") ? 201 : 202, out);
    }

    private JsonObject categoryById(String id) {
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            if (str(c, "id").equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private Answer category(String id) {
        JsonObject c = categoryById(id);
        if (c == null) {
            return new Answer(404, error("404", "no category " + id));
        }
        JsonObject out = c.deepCopy();
        JsonArray subs = new JsonArray();
        for (JsonElement s : catalogue.getAsJsonArray("categories")) {
            // A category the app adds to every answer itself ("listed": false) is not listed again.
            if (str(s, "parentId").equals(id) && !"false".equals(str(s, "listed"))) {
                subs.add(s.getAsJsonObject().deepCopy());
            }
        }
        out.add("subCategories", subs);
        return new Answer(200, out);
    }

    private JsonObject version(String version) {
        JsonObject app = catalogue.getAsJsonObject("appVersion");
        JsonObject out = new JsonObject();
        String status = compare(version, str(app, "minimum")) < 0 ? "FORCE"
                : compare(version, str(app, "latest")) < 0 ? "REMINDER" : "NONE";
        out.addProperty("upgradeStatus", status);
        out.addProperty("message", str(app, "message"));
        out.addProperty("upgradeUrl", url() + str(app, "upgradeUrl"));
        return out;
    }

    private Answer orders(String method, String[] parts, Map<String, String> params, JsonObject json) {
        String id = parts.length > 1 ? parts[1] : null;
        if (id != null && parts.length > 2 && parts[2].equals("payments")) {
            return payment(id, json != null ? json : new Gson().toJsonTree(params).getAsJsonObject());
        }
        if (method.equals("POST")) {
            return new Answer(201, createOrder(json, "true".equals(params.get("isSaveInfo"))));
        }
        if (method.equals("PUT") && id != null) {
            JsonObject order = orders.get(id);
            if (order == null) {
                return new Answer(404, error("404", "no order " + id));
            }
            String status = json != null && json.has("status") ? str(json, "status") : params.get("status");
            if (status.startsWith("{")) {
                // The pay screen's cancel sends the JSON {"status":...} as the form field.
                status = str(JsonParser.parseString(status), "status");
            }
            order.addProperty("status", status);
            if (order.has("couponStatus") && status.equals("FAILED")) {
                order.addProperty("couponStatus", "FAILED");
            }
            return new Answer(202, new JsonObject());
        }
        if (id != null) {
            JsonObject order = orders.get(id);
            return order == null ? new Answer(404, error("404", "no order " + id)) : new Answer(200, order);
        }
        Predicate<JsonObject> wanted = o -> (!params.containsKey("property") || params.get("property").equals(str(o, "property")))
                && (!params.containsKey("orderFilter") || params.get("orderFilter").equals(str(o, "status")))
                && (!params.containsKey("couponFilter") || params.get("couponFilter").equals("ALL")
                        || params.get("couponFilter").equals(str(o, "couponStatus")));
        List<JsonObject> found = new ArrayList<>();
        orders.values().stream().filter(wanted).forEach(found::add);
        found.sort(Comparator.comparing((JsonObject o) -> str(o, "createdDate")).reversed());
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            list.add(found.get(i));
        }
        return new Answer(200, with("orders", list));
    }

    private JsonObject createOrder(JsonObject request, boolean saveInfo) {
        JsonObject out = new JsonObject();
        if (request == null || !request.has("items") || request.getAsJsonArray("items").size() == 0) {
            out.addProperty("code", "40001");
            out.addProperty("message", "The order has no items");
            return out;
        }
        JsonArray items = new JsonArray();
        JsonArray limits = new JsonArray();
        double amount = 0;
        int count = 0;
        String property = "STORE";
        for (JsonElement e : request.getAsJsonArray("items")) {
            String variantId = str(e, "id");
            int quantity = quantity(e.getAsJsonObject());
            JsonObject variant = variants.get(variantId);
            JsonObject product = products.get(variant != null ? str(variant, "parentId") : variantId);
            if (product == null) {
                continue;
            }
            property = str(product, "property");
            int available = Integer.parseInt(str(variant != null ? variant : product, "availableQuantity"));
            int max = Integer.parseInt(str(product, "maxPurchaseQuantity"));
            if (quantity > available || quantity > max) {
                JsonObject limit = new JsonObject();
                limit.addProperty("productId", str(product, "id"));
                limit.addProperty("remainingQuantity", String.valueOf(available));
                limit.addProperty("maxPurchaseQuantity", String.valueOf(max));
                JsonArray ids = new JsonArray();
                ids.add(variantId);
                limit.add("variantIds", ids);
                limits.add(limit);
                continue;
            }
            String price = str(variant != null ? variant : product, "currentPrice");
            amount += Double.parseDouble(price) * quantity;
            count += quantity;
            JsonObject item = new JsonObject();
            item.addProperty("id", variantId);
            item.addProperty("title", str(product, "title") + (variant != null ? " - " + str(variant, "title") : ""));
            item.addProperty("price", Float.parseFloat(price));
            item.addProperty("quantity", quantity);
            item.addProperty("image", image(str(product, "id")));
            item.addProperty("merchantId", str(product, "merchantId"));
            item.addProperty("redeemEndDate", str(product, "redeemEndDate"));
            for (JsonElement location : merchants.get(str(product, "merchantId")).getAsJsonArray("locations")) {
                if (str(location, "id").equals(str(e.getAsJsonObject().get("pickupLocation"), "id"))) {
                    item.add("pickupLocation", location);
                }
            }
            items.add(item);
        }
        if (limits.size() > 0) {
            out.addProperty("code", "40002");
            out.addProperty("message", "Some items are over their limit");
            out.add("errorQuantityLimit", limits);
            return out;
        }
        JsonObject buyer = request.has("buyerInfo") ? request.getAsJsonObject("buyerInfo") : profile;
        if (saveInfo && request.has("buyerInfo")) {
            profile = buyer.deepCopy();
        }
        double shippingFee = 0;
        String shipmentName = "";
        // The deal checkout sends "1" for self pick-up and "2" for delivery, and counts no fee.
        String dealType = "1".equals(str(request, "shipmentId")) ? "SELF_PICKUP" : "2".equals(str(request, "shipmentId")) ? "DELIVERY" : null;
        for (JsonElement s : catalogue.getAsJsonArray("shipping")) {
            if (!str(s, "id").equals(str(request, "shipmentId")) && !str(s, "type").equals(dealType)) {
                continue;
            }
            shipmentName = str(s, "name");
            if (dealType != null) {
                break;
            }
            // The fee as the checkout counts it from the shipment's rules: a SINGLE fee per item, a FREE fee once its amount or quantity is met.
            for (JsonElement rule : s.getAsJsonObject().getAsJsonArray("chargeRules")) {
                if ("SINGLE".equals(str(rule, "type"))) {
                    shippingFee = count * Double.parseDouble(str(rule, "fee"));
                } else if ("FREE".equals(str(rule, "type")) && (!str(rule, "amountCondition").isEmpty() && amount >= Double.parseDouble(str(rule, "amountCondition"))
                        || !str(rule, "quantityCondition").isEmpty() && count >= Integer.parseInt(str(rule, "quantityCondition")))) {
                    shippingFee = Double.parseDouble(str(rule, "fee"));
                }
            }
        }
        double discounts = 0;
        JsonArray applied = new JsonArray();
        if (request.has("discounts")) {
            for (JsonElement d : request.getAsJsonArray("discounts")) {
                JsonObject code = ecodeByCode(str(d, "code"), items);
                if (code != null) {
                    discounts += Double.parseDouble(str(code, "amount"));
                    JsonObject discount = d.getAsJsonObject().deepCopy();
                    discount.addProperty("amount", Float.parseFloat(str(code, "amount")));
                    applied.add(discount);
                }
            }
        }
        String id = "O" + (1000 + nextId++);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("createdDate", date(System.currentTimeMillis()));
        order.addProperty("status", "PENDING");
        order.addProperty("property", property);
        order.addProperty("merchantId", str(request, "merchantId"));
        order.addProperty("shipmentType", str(request, "shipmentType"));
        order.addProperty("shipmentName", shipmentName);
        order.addProperty("paymentAmount", (float) Math.max(0, amount + shippingFee - discounts));
        order.addProperty("shippingFee", (float) shippingFee);
        order.add("discounts", applied);
        order.add("buyerInfo", buyer);
        order.add("items", items);
        if ("DEALS".equals(property)) {
            // The coupons wait for the payment.
            order.addProperty("couponStatus", "PENDING");
            order.addProperty("couponRedeemPeriodStartDate", str(order, "createdDate"));
            order.addProperty("couponRedeemPeriodEndDate", str(items.get(0), "redeemEndDate"));
            order.addProperty("couponUnredeemedQuantity", String.valueOf(items.get(0).getAsJsonObject().get("quantity").getAsInt()));
            JsonArray coupons = new JsonArray();
            for (JsonElement item : items) {
                for (int i = 0; i < item.getAsJsonObject().get("quantity").getAsInt(); i++) {
                    JsonObject coupon = new JsonObject();
                    coupon.addProperty("couponCode", id + "-" + str(item, "id") + "-" + (i + 1));
                    coupon.addProperty("status", "PENDING");
                    coupon.addProperty("startDate", str(order, "createdDate"));
                    coupon.addProperty("endDate", str(item, "redeemEndDate"));
                    coupons.add(coupon);
                }
            }
            order.add("coupons", coupons);
        }
        orders.put(id, order);
        for (JsonElement item : items) {
            cart.remove(str(item, "id"));
        }
        out.addProperty("code", "20100");
        out.addProperty("message", "OK");
        out.addProperty("orderId", id);
        out.addProperty("paymentUrl", url() + "/pay/" + id);
        out.addProperty("paymentSuccessUrl", url() + "/pay/" + id + "/success");
        out.addProperty("paymentFailedUrl", url() + "/pay/" + id + "/failed");
        out.addProperty("paymentCancelUrl", url() + "/pay/" + id + "/cancel");
        JsonArray gateways = new JsonArray();
        JsonObject gateway = new JsonObject();
        gateway.addProperty("gateway", "TAPPAY");
        gateway.addProperty("paymentMethod", "GOOGLEPAY");
        gateways.add(gateway);
        out.add("allowedPaymentGateway", gateways);
        return out;
    }

    private Answer payment(String orderId, JsonObject request) {
        JsonObject order = orders.get(orderId);
        JsonObject out = new JsonObject();
        if (order == null) {
            out.addProperty("code", "404");
            out.addProperty("message", "no order " + orderId);
            return new Answer(404, out);
        }
        // Any non-empty paymentToken is taken as paid: the order becomes OK and a deal's coupons
        // VALID at once, and the token itself is never checked or passed on. A real payment
        // service would have its gateway charge the token before marking the order paid.
        if (str(request, "paymentToken").isEmpty()) {
            out.addProperty("code", "40003");
            out.addProperty("message", "The payment has no token");
            return new Answer(201, out);
        }
        order.addProperty("status", "OK");
        order.addProperty("paidDate", date(System.currentTimeMillis()));
        order.addProperty("paymentMethodText", str(request, "paymentMethod"));
        if ("DEALS".equals(str(order, "property"))) {
            for (JsonElement coupon : order.getAsJsonArray("coupons")) {
                coupon.getAsJsonObject().addProperty("status", "VALID");
                coupon.getAsJsonObject().addProperty("startDate", str(order, "paidDate"));
            }
            order.addProperty("couponStatus", "VALID");
        }
        out.addProperty("code", "202");
        out.addProperty("message", "OK");
        return new Answer(201, out);
    }

    /**
     * What the shop's own pages answer: a plain placeholder for every product, store and banner image; the app
     * download; and the pay page, a billing stand-in: nothing is paid there, it marks the order failed and sends
     * the buyer back to the app's fail URL (the order's result pages only name its status).
     */
    private void page(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String type = "text/html; charset=utf-8";
        int status = 200;
        if (path.startsWith("/images/")) {
            BufferedImage placeholder = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = placeholder.createGraphics();
            g.setColor(new Color(0xD8DADE));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            ImageIO.write(placeholder, "png", bytes);
            type = "image/png";
        } else if (path.startsWith("/downloads/")) {
            try (ZipOutputStream apk = new ZipOutputStream(bytes)) {
                apk.putNextEntry(new ZipEntry("version.txt"));
                apk.write(str(catalogue.getAsJsonObject("appVersion"), "latest").getBytes(StandardCharsets.UTF_8));
            }
            type = "application/vnd.android.package-archive";
        } else {
            synchronized (this) {
                JsonObject order = parts.length > 2 ? orders.get(parts[2]) : null;
                if (order == null) {
                    status = 404;
                } else if (parts.length == 3) {
                    if ("PENDING".equals(str(order, "status"))) {
                        order.addProperty("status", "FAILED");
                        if (order.has("couponStatus")) {
                            order.addProperty("couponStatus", "FAILED");
                        }
                    }
                    exchange.getResponseHeaders().set("Location", url() + path + "/failed");
                    status = 302;
                } else {
                    bytes.write(("<html><body>Order " + parts[2] + ": " + str(order, "status") + "</body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.size() == 0 ? -1 : bytes.size());
        if (bytes.size() > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        }
        exchange.close();
    }

    /** The catalogue's e-code of this code; a store's own one (with a merchantId) holds only when every item is that store's. */
    private JsonObject ecodeByCode(String code, JsonArray items) {
        for (JsonElement e : catalogue.getAsJsonArray("ecodes")) {
            if (str(e, "code").equalsIgnoreCase(code)) {
                for (JsonElement item : items) {
                    if (!str(e, "merchantId").isEmpty() && !str(e, "merchantId").equals(str(item, "merchantId"))) {
                        return null;
                    }
                }
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject ecode(String code, JsonArray items) {
        JsonObject found = ecodeByCode(code == null ? "" : code, items);
        JsonObject out = new JsonObject();
        if (found == null) {
            out.addProperty("code", "40004");
            out.addProperty("message", "The e-code is not valid");
            JsonObject hint = new JsonObject();
            hint.addProperty("message", "The e-code is not valid");
            hint.addProperty("severity", "ERROR");
            hint.addProperty("field", "code");
            JsonArray hints = new JsonArray();
            hints.add(hint);
            out.add("hintMessages", hints);
            return out;
        }
        out.addProperty("code", "20000");
        out.addProperty("amount", str(found, "amount"));
        out.addProperty("message", "OK");
        out.add("allowedPaymentMethods", found.get("allowedPaymentMethods"));
        return out;
    }

    // ---- message box API ----

    /**
     * The message box: messages of the catalogue in the asked "appId!category" list, newest first, with their read
     * state ("clicked" once opened, "unseen" while newer than the category's seen time, else "seen").
     */
    private Answer messageBox(String method, String path, Map<String, String> params, JsonObject json) {
        List<String> categories = split(params.get("categories"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : catalogue.getAsJsonArray("messages")) {
            if (path.equals("messages/" + str(m, "id")) || categories.contains(str(m, "appId") + "!" + str(m, "category"))) {
                found.add(message(m.getAsJsonObject()));
            }
        }
        found.sort(Comparator.comparingLong((JsonObject m) -> m.get("createdAt").getAsLong()).reversed());
        JsonObject out = new JsonObject();
        if (path.startsWith("messages/")) {
            if (found.isEmpty()) {
                return new Answer(404, error("404", "no message " + path));
            }
            messageStatus.put(str(found.get(0), "id"), str(json, "status"));
            out.addProperty("status", str(json, "status"));
        } else if (path.equals("seenTimestamp")) {
            categories.forEach(c -> seenUntil.merge(c, json.get("timestamp").getAsLong(), Math::max));
            out.addProperty("timestamp", json.get("timestamp").getAsLong());
        } else if (path.equals("unseenMessagesCount")) {
            out.addProperty("resultsTotal", found.stream().filter(m -> str(m, "status").equals("unseen")).count());
        } else if (path.equals("messages")) {
            int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
            JsonArray list = new JsonArray();
            found.stream().skip(offset).limit(limit).forEach(list::add);
            out.addProperty("resultsTotal", found.size());
            out.add("messages", list);
            JsonObject pagination = new JsonObject();
            if (offset + limit < found.size()) {
                pagination.addProperty("nextOffset", String.valueOf(offset + limit));
            }
            out.add("pagination", pagination);
        } else {
            return new Answer(404, error("404", "no such message box call: " + path));
        }
        return new Answer(200, out);
    }

    private JsonObject message(JsonObject m) {
        long created = millis(str(m, "createdAt"));
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "appId", "category"}) {
            out.add(key, m.get(key));
        }
        out.addProperty("createdAt", created);
        out.addProperty("status", messageStatus.getOrDefault(str(m, "id"),
                created > seenUntil.getOrDefault(str(m, "appId") + "!" + str(m, "category"), 0L) ? "unseen" : "seen"));
        JsonObject data = new JsonObject();
        data.add("title", m.get("title"));
        data.add("description", m.get("description"));
        out.add("data", data);
        return out;
    }

    // ---- image search API ----

    /**
     * The image search: the model's info (its categories are the catalogue's leaf categories, one per detector
     * class, as many as the detector has classes), the model file (its bytes are what the checksum is computed
     * over; the detection stand-in reads none of it), the picture upload or a new region of an uploaded picture,
     * and the result: the catalogue's products nearest in colour to the region of the picture.
     */
    private Answer imageSearch(String method, String path, Map<String, String> params, JsonObject json, byte[] body) {
        switch (path) {
            case "modelInfo":
                return new Answer(200, modelInfo());
            case "model":
                return new Answer(200, model());
            case "upload":
                java.awt.image.BufferedImage picture;
                try {
                    picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(body));
                } catch (IOException e) {
                    picture = null;
                }
                if (picture == null) {
                    return new Answer(400, error("400", "not a picture"));
                }
                String url = url() + IMAGE_SEARCH + "pictures/" + md5(body) + ".jpg";
                pictures.put(url, picture);
                return new Answer(200, imageRequest(url, params.get("roi")));
            case "roi":
                return pictures.containsKey(str(json, "url")) ? new Answer(200, imageRequest(str(json, "url"), str(json, "roi")))
                        : new Answer(404, error("404", "no picture " + str(json, "url")));
            case "result":
                String[] request = imageRequests.get(params.get("requestId"));
                if (request == null) {
                    return new Answer(404, error("404", "no request " + params.get("requestId")));
                }
                int[] colour = meanColour(pictures.get(request[0]), request[1]);
                JsonObject colours = catalogue.getAsJsonObject("imageSearch").getAsJsonObject("colours");
                List<JsonObject> found = new ArrayList<>(products.values());
                found.sort(Comparator.comparingInt(p -> distance(colour, colours.get(str(p, "id")).getAsString())));
                JsonArray items = new JsonArray();
                found.stream().limit(Integer.parseInt(params.getOrDefault("limit", "30"))).forEach(p -> items.add(searchHit(p)));
                JsonObject out = with("items", items);
                out.addProperty("image_status", 200);
                out.addProperty("hitCount", items.size());
                return new Answer(200, out);
            default:
                return new Answer(404, error("404", "no such image search call: " + path));
        }
    }

    private JsonObject model() {
        JsonArray labels = new JsonArray();
        catalogue.getAsJsonArray("categories").forEach(c -> {
            if (c.getAsJsonObject().get("level").getAsInt() == 2) {
                labels.add(str(c, "name"));
            }
        });
        JsonObject out = with("labels", labels);
        out.add("version", catalogue.getAsJsonObject("imageSearch").get("modelVersion"));
        return out;
    }

    private JsonObject modelInfo() {
        JsonObject model = model();
        JsonArray categories = new JsonArray();
        for (JsonElement label : model.getAsJsonArray("labels")) {
            JsonObject category = new JsonObject();
            category.addProperty("id", categories.size());
            category.addProperty("title", label.getAsString());
            category.addProperty("object_detection_score_threshold", 0.5f);
            categories.add(category);
        }
        JsonObject out = new JsonObject();
        out.add("model_version", model.get("version"));
        out.add("model_min_version", model.get("version"));
        out.add("supported_categories", categories);
        out.addProperty("model_download_url", url() + IMAGE_SEARCH + "model");
        out.addProperty("model_checksum", md5(model.toString().getBytes(StandardCharsets.UTF_8)));
        return out;
    }

    private JsonObject imageRequest(String url, String roi) {
        String id = "R" + nextId++;
        imageRequests.put(id, new String[]{url, roi});
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.addProperty("created_time", date(System.currentTimeMillis()));
        out.addProperty("request_id", id);
        out.addProperty("image_url", url);
        return out;
    }

    /** The mean colour (r, g, b) of the region "left,top,right,bottom" of the picture, kept inside it. */
    private static int[] meanColour(java.awt.image.BufferedImage picture, String roi) {
        String[] box = roi == null ? new String[0] : roi.split(",");
        int left = 0, top = 0, right = picture.getWidth(), bottom = picture.getHeight();
        if (box.length == 4) {
            left = Math.max(0, Math.min(right - 1, Integer.parseInt(box[0].trim())));
            top = Math.max(0, Math.min(bottom - 1, Integer.parseInt(box[1].trim())));
            right = Math.max(left + 1, Math.min(right, Integer.parseInt(box[2].trim())));
            bottom = Math.max(top + 1, Math.min(bottom, Integer.parseInt(box[3].trim())));
        }
        long[] sum = new long[3];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int rgb = picture.getRGB(x, y);
                sum[0] += rgb >> 16 & 0xff;
                sum[1] += rgb >> 8 & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        long pixels = (long) (right - left) * (bottom - top);
        return new int[]{(int) (sum[0] / pixels), (int) (sum[1] / pixels), (int) (sum[2] / pixels)};
    }

    private static int distance(int[] colour, String hex) {
        int rgb = Integer.parseInt(hex.substring(1), 16);
        int r = (rgb >> 16 & 0xff) - colour[0], g = (rgb >> 8 & 0xff) - colour[1], b = (rgb & 0xff) - colour[2];
        return r * r + g * g + b * b;
    }

    /** In the form the app's File.md5() gives: 32 lower-case hex digits, leading zeros kept. */
    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- search API ----

    /**
     * The products matching a search: keyword, category ("0", the root, is every category), merchant, price range,
     * refine ("-prop_2" leaves out the deals, "-prop_3" the store products); sorted by the sort field.
     */
    List<JsonObject> find(String keyword, String category, String merchant, String minPrice, String maxPrice, String refine,
            String sort) {
        List<String> excluded = split(refine);
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT).trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products.values()) {
            double price = Double.parseDouble(str(p, "currentPrice"));
            String categoryId = str(p, "categoryId");
            String parent = str(categoryById(categoryId), "parentId");
            boolean matches = (key.isEmpty() || words(p).contains(key))
                    && (category == null || category.isEmpty() || category.equals("0") || category.equals(categoryId)
                            || category.equals(parent))
                    && (merchant == null || merchant.isEmpty() || merchant.equals(str(p, "merchantId")))
                    && (minPrice == null || minPrice.isEmpty() || price >= Double.parseDouble(minPrice))
                    && (maxPrice == null || maxPrice.isEmpty() || price <= Double.parseDouble(maxPrice))
                    && !excluded.contains("-prop_" + prop(p));
            if (matches) {
                found.add(p);
            }
        }
        if (sort != null && !sort.isEmpty()) {
            boolean descending = sort.startsWith("-");
            String field = descending ? sort.substring(1) : sort;
            Comparator<JsonObject> order = field.contains("price") || field.equals("curp")
                    ? Comparator.comparingDouble(p -> Double.parseDouble(str(p, "currentPrice")))
                    : Comparator.comparingInt(p -> Integer.parseInt(str(p, "soldQuantity")));
            found.sort(descending ? order.reversed() : order);
        }
        return found;
    }

    private String words(JsonObject p) {
        JsonObject category = categoryById(str(p, "categoryId"));
        return (str(p, "title") + " " + str(category, "name") + " " + str(merchants.get(str(p, "merchantId")), "name"))
                .toLowerCase(Locale.ROOT);
    }

    private JsonObject search(Map<String, String> params) {
        // A store's own category (cust_cid) is sent with cid "0".
        List<JsonObject> found = find(params.get("p"), params.getOrDefault("cust_cid", params.get("cid")), params.get("merchant_id"),
                params.get("minp"), params.get("maxp"), params.get("refine"), params.get("sort"));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int hits = Integer.parseInt(params.getOrDefault("hits", "20"));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + hits); i++) {
            list.add(searchHit(found.get(i)));
        }
        JsonObject ecsearch = with("hits", list);
        JsonObject result = with("ecsearch", ecsearch);
        JsonObject out = with("result", result);
        out.addProperty("totalhitcount", found.size());
        return out;
    }

    /** One product as the search SDK reads a hit. */
    JsonObject searchHit(JsonObject p) {
        JsonObject hit = new JsonObject();
        hit.addProperty("ec_productid", str(p, "id"));
        hit.addProperty("ec_title", str(p, "title"));
        hit.addProperty("ec_price", str(p, "currentPrice"));
        hit.addProperty("ec_listprice", str(p, "marketPrice"));
        hit.addProperty("ec_buyprice", str(p, "marketPrice"));
        hit.addProperty("ec_discount_percent", Integer.parseInt(discount(p)));
        hit.addProperty("ec_endtime", String.valueOf(millis(str(p, "endDate")) / 1000));
        hit.addProperty("ec_image", image(str(p, "id")));
        hit.addProperty("ec_property", prop(p));
        hit.addProperty("ec_status", "SELLING".equals(str(p, "status")) ? "1" : "0");
        hit.addProperty("ec_seller", str(p, "merchantId"));
        hit.addProperty("ec_store_name", str(merchants.get(str(p, "merchantId")), "name"));
        hit.addProperty("ec_buy_count", str(p, "soldQuantity"));
        return hit;
    }

    /** The search API's property number of a product: 3 for the store, 2 for deals (refine "-prop_N" leaves N out). */
    private static String prop(JsonObject p) {
        return "STORE".equals(str(p, "property")) ? "3" : "2";
    }

    /** Words of the titles starting with the query; for an empty query (popular keywords) the hot keywords. */
    private JsonObject assist(String query) {
        String key = query.toLowerCase(Locale.ROOT).trim();
        JsonArray result = new JsonArray();
        Map<String, Integer> titles = new LinkedHashMap<>();
        if (key.isEmpty()) {
            for (JsonElement hot : catalogue.getAsJsonArray("hotKeywords")) {
                titles.put(hot.getAsString(), find(hot.getAsString(), null, null, null, null, null, null).size());
            }
        }
        for (JsonObject p : products.values()) {
            for (String word : str(p, "title").toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!key.isEmpty() && word.startsWith(key)) {
                    titles.merge(word, 1, Integer::sum);
                }
            }
        }
        titles.forEach((title, count) -> {
            JsonObject r = new JsonObject();
            r.addProperty("title", title);
            r.addProperty("count", count);
            result.add(r);
        });
        JsonObject status = new JsonObject();
        status.addProperty("code", "200");
        status.addProperty("message", "OK");
        JsonObject resultset = with("result", result);
        resultset.add("assist", new JsonArray());
        resultset.add("status", status);
        return with("resultset", resultset);
    }

    private JsonObject suggestions(String q) {
        java.util.regex.Matcher quoted = java.util.regex.Pattern.compile("['\"]([^'\"]*)['\"]").matcher(q);
        String key = (quoted.find() ? quoted.group(1) : q).toLowerCase(Locale.ROOT).trim();
        JsonArray keywords = new JsonArray();
        for (JsonObject p : products.values()) {
            if (!key.isEmpty() && str(p, "title").toLowerCase(Locale.ROOT).contains(key)) {
                keywords.add(str(p, "title"));
            }
        }
        JsonObject results = with("keyword", keywords);
        JsonObject query = with("results", results);
        query.addProperty("count", keywords.size());
        query.addProperty("lang", "zh-Hant-HK");
        query.addProperty("created", date(System.currentTimeMillis()));
        return with("query", query);
    }

    /**
     * The app's product search query (Utils.getSQL: "SELECT * FROM ecsearch.sdk.search (offset,limit) WHERE keyword =
     * "..." AND catId = "..." ..."): one page of products and the sub-categories of the searched one that hold any.
     */
    private JsonObject commodities(String q) {
        Map<String, String> where = new LinkedHashMap<>();
        java.util.regex.Matcher clause = java.util.regex.Pattern.compile("(\\w+) = \"((?:[^\"\\\\]|\\\\.)*)\"").matcher(q);
        while (clause.find()) {
            where.put(clause.group(1), clause.group(2).replaceAll("\\\\(.)", "$1"));
        }
        java.util.regex.Matcher page = java.util.regex.Pattern.compile("\\((\\d+),(\\d+)\\)").matcher(q);
        boolean paged = page.find();
        int offset = paged ? Integer.parseInt(page.group(1)) : 0;
        int limit = paged ? Integer.parseInt(page.group(2)) : 20;
        String sortBy = where.getOrDefault("sortBy", "");
        String sort = sortBy.equals("curp") || sortBy.equals("sales")
                ? ("desc".equals(where.get("sortOrder")) ? "-" : "") + sortBy : null;
        String category = where.getOrDefault("catId", where.get("custCid"));
        List<JsonObject> found = find(where.get("keyword"), category, where.get("merchantId"), where.get("minPrice"),
                where.get("maxPrice"), where.get("filters"), sort);
        String parent = category == null || category.isEmpty() ? "0" : category;
        JsonArray categories = new JsonArray();
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            if (str(c, "parentId").equals(parent) && found.stream().anyMatch(p -> str(p, "categoryId").equals(str(c, "id"))
                    || str(categoryById(str(p, "categoryId")), "parentId").equals(str(c, "id")))) {
                JsonObject label = new JsonObject();
                label.addProperty("id", str(c, "id"));
                label.addProperty("title", str(c, "name"));
                label.addProperty("level", c.getAsJsonObject().get("level").getAsInt());
                categories.add(label);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            list.add(commodity(found.get(i)));
        }
        JsonObject results = with("product", list);
        results.addProperty("total", found.size());
        results.add("category", categories);
        JsonObject query = with("results", results);
        query.addProperty("count", list.size());
        query.addProperty("created", date(System.currentTimeMillis()));
        return with("query", query);
    }

    /** One product as the app's search page reads it (QueryCommodityResponse.Commodity); times in seconds. */
    private JsonObject commodity(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "title", "property", "status", "currentPrice", "marketPrice", "merchantId"}) {
            out.add(key, p.get(key));
        }
        out.addProperty("buyPrice", str(p, "marketPrice"));
        out.addProperty("discountPercent", Integer.parseInt(discount(p)));
        out.addProperty("salesVolume", Integer.parseInt(str(p, "soldQuantity")));
        out.addProperty("endTime", millis(str(p, "endDate")) / 1000);
        out.add("option", new JsonArray());
        JsonObject image = new JsonObject();
        image.addProperty("id", str(p, "id"));
        image.addProperty("url", image(str(p, "id")));
        JsonArray images = new JsonArray();
        images.add(image);
        JsonArray imageOnes = new JsonArray();
        imageOnes.add(with("image", images));
        out.add("image", imageOnes);
        JsonObject merchant = merchants.get(str(p, "merchantId"));
        JsonObject seller = new JsonObject();
        seller.addProperty("id", str(merchant, "id"));
        seller.addProperty("title", str(merchant, "name"));
        seller.addProperty("url", "/merchants/" + str(merchant, "id"));
        out.add("extra", with("seller", seller));
        return out;
    }

    private JsonObject recommendations(String productId) {
        JsonObject p = products.get(productId);
        JsonArray items = new JsonArray();
        if (p != null) {
            for (JsonObject other : products.values()) {
                if (other != p && str(other, "categoryId").equals(str(p, "categoryId"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", str(other, "id"));
                    item.addProperty("title", str(other, "title"));
                    item.addProperty("price", str(other, "currentPrice"));
                    item.addProperty("imageUrl", image(str(other, "id")));
                    item.addProperty("url", "/products/" + str(other, "id"));
                    items.add(item);
                }
            }
        }
        JsonObject out = with("items", items);
        out.addProperty("hitCount", items.size());
        out.addProperty("imageStatus", 0);
        return out;
    }

    /**
     * The feedback service (FeedbackManager's host): a report is the multipart form FeedbackRequest posts (product,
     * description, platform, version, email, and the tags, screenshot.png and attached files when given). It is kept
     * and answered 201, a success to the SDK.
     */
    private void feedback(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> report = new LinkedHashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (head > 0 && name.find()) {
                report.put(name.group(3) != null ? name.group(3) : name.group(1),
                        part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        synchronized (this) {
            feedbackReports.add(report);
        }
        send(exchange, 201, "{}");
    }

    // ---- helpers ----

    private static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static JsonObject error(String code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out;
    }

    private String image(String name) {
        return url() + "/images/" + name + ".png";
    }

    private JsonArray images(String name) {
        JsonArray schemes = new JsonArray();
        for (String type : new String[]{"THUMB", "MEDIUM", "DISPLAY", "ORIGINAL"}) {
            JsonObject scheme = new JsonObject();
            scheme.addProperty("type", type);
            scheme.addProperty("uri", image(name));
            scheme.addProperty("width", "600");
            scheme.addProperty("height", "600");
            schemes.add(scheme);
        }
        JsonArray out = new JsonArray();
        out.add(with("schemes", schemes));
        return out;
    }

    private static String discount(JsonObject p) {
        double market = Double.parseDouble(str(p, "marketPrice"));
        double current = Double.parseDouble(str(p, "currentPrice"));
        return String.valueOf(Math.round(100 - current * 100 / market));
    }

    private static int quantity(JsonObject item) {
        return item.has("quantity") ? Integer.parseInt(item.get("quantity").getAsString()) : 1;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String str(JsonElement object, String key) {
        if (object == null || !object.isJsonObject() || !object.getAsJsonObject().has(key)
                || object.getAsJsonObject().get(key).isJsonNull()) {
            return "";
        }
        return object.getAsJsonObject().get(key).getAsString();
    }

    private static List<String> split(String ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(id.trim());
                }
            }
        }
        return out;
    }

    /** A time as the app reads server times: UTC, e.g. 2026-12-15T08:30:00Z. */
    private static String date(long millis) {
        return utc().format(new Date(millis));
    }

    /** A time of the catalogue, in the form date() writes. */
    private static long millis(String date) {
        try {
            return utc().parse(date).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Sends the body as JSON; a null or empty body is sent as none. */
    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
