/*
 * An acceptor thread gives each loopback connection its own daemon thread. That thread answers
 * only a CONNECT request, then wraps the same socket in server-side TLS and serves HTTP/1.1
 * requests on it until the stream ends or a blank request line arrives. Each request's query
 * string and form body are merged into one parameter map and dispatched by route. All handlers
 * share the concurrent maps of codes, sessions, id tokens and device secrets: a code from the
 * authorize page is spent once at the token endpoint, and the tokens it yields then open userinfo,
 * groups, refresh and revoke.
 */
package com.quatador.mobile.platform.phoenix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the sign-in service (the account SDK's identity provider, which cannot be had):
 * a server on the loopback interface that the SDK reaches as an HTTPS proxy. Every connection
 * asks to CONNECT to the SDK's host; the tunnel is then served over TLS with the identity the
 * caller hands in, so the SDK's https-only checks stay as they are.
 *
 * It answers the calls sign-in, refresh and sign-out make: the authorize page (a redirect back to
 * the app with a one-time code), the token endpoint (authorization code, token exchange and
 * refresh grants), revoke, userinfo, the account info screen's groups and the legal links.
 * Tokens and cookies are issued per sign-in, a device secret per device (a sign-in sending a known
 * one keeps it), and checked on every later call; unknown ones get the OAuth error answers.
 */
public class SignInServiceStandIn implements Closeable {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user who can sign in. */
    public static final class User {
        final String alias;
        final String guid;
        final String givenName;
        final String familyName;
        final String email;

        public User(String alias, String guid, String givenName, String familyName, String email) {
            this.alias = alias;
            this.guid = guid;
            this.givenName = givenName;
            this.familyName = familyName;
            this.email = email;
        }
    }

    private static final class Grant {
        final User user;
        final String nonce;

        Grant(User user, String nonce) {
            this.user = user;
            this.nonce = nonce;
        }
    }

    private static final class Session {
        final User user;
        final String deviceSecret;
        final String refreshToken;
        final JSONArray cookies;
        String accessToken;

        Session(User user, String deviceSecret) {
            this.user = user;
            this.deviceSecret = deviceSecret != null ? deviceSecret : token("ds");
            this.refreshToken = token("rt");
            this.cookies = new JSONArray();
        }
    }

    private final SSLContext sslContext;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByRefreshToken = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByAccessToken = new ConcurrentHashMap<>();
    private final Map<String, User> usersByIdToken = new ConcurrentHashMap<>();
    private final Set<String> deviceSecrets = ConcurrentHashMap.newKeySet();
    private final ServerSocket serverSocket;
    private volatile String signedInAlias;

    /**
     * @param sslContext TLS identity for the host the SDK calls (api.login.&lt;top level domain&gt;)
     */
    public SignInServiceStandIn(SSLContext sslContext) throws IOException {
        this.sslContext = sslContext;
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "sign-in-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The proxy through which clients reach the service. */
    public Proxy proxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort()));
    }

    /** Registers a user; the authorize page signs in the user named by login_hint, else the last one added. */
    public void addUser(User user) {
        users.put(user.alias, user);
        signedInAlias = user.alias;
    }

    /** Number of sessions whose refresh token is still valid. */
    public int activeSessionCount() {
        return sessionsByRefreshToken.size();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serveTunnel(socket), "sign-in-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTunnel(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            String requestLine = readLine(in);
            readHeaders(in);
            OutputStream out = plain.getOutputStream();
            if (requestLine == null || !requestLine.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String authority = requestLine.split(" ")[1];
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String host = authority.substring(0, authority.lastIndexOf(':'));
            try (SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, host, plain.getPort(), false)) {
                tls.setUseClientMode(false);
                serveRequests(tls.getInputStream(), tls.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            // the client went away; nothing to answer
        }
    }

    private void serveRequests(InputStream in, OutputStream out) throws IOException {
        String requestLine;
        while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = readHeaders(in);
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    return;
                }
                read += n;
            }
            String target = parts[1];
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            Map<String, String> params = parseForm(query < 0 ? "" : target.substring(query + 1));
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            Response response;
            try {
                response = route(parts[0], path, params, headers);
            } catch (JSONException e) {
                response = new Response(500, "application/json", "{\"error\":\"server_error\"}");
            }
            byte[] payload = response.body.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.code).append(' ')
                    .append(response.code == 200 ? "OK" : response.code == 302 ? "Found" : "Error").append("\r\n");
            if (response.location != null) {
                head.append("Location: ").append(response.location).append("\r\n");
            }
            head.append("Content-Type: ").append(response.contentType).append("\r\n")
                    .append("Content-Length: ").append(payload.length).append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(payload);
            out.flush();
        }
    }

    private Response route(String method, String path, Map<String, String> params, Map<String, String> headers) throws JSONException {
        if ("GET".equals(method) && "/oauth2/request_auth".equals(path)) {
            return authorize(params);
        } else if ("POST".equals(method) && "/oauth2/get_token".equals(path)) {
            return token(params);
        } else if ("POST".equals(method) && "/oauth2/revoke".equals(path)) {
            Session session = sessionsByRefreshToken.remove(String.valueOf(params.get("token")));
            if (session != null) {
                sessionsByAccessToken.remove(session.accessToken);
            }
            return new Response(200, "application/json", "{}");
        } else if ("GET".equals(method) && ("/openid/v1/userinfo".equals(path) || "/account/nav/groups".equals(path))) {
            String authorization = headers.get("authorization");
            Session session = authorization == null ? null : sessionsByAccessToken.get(authorization.replaceFirst("^Bearer ", ""));
            if (session == null) {
                return new Response(401, "application/json", "{\"error\":\"invalid_token\"}");
            }
            return new Response(200, "application/json", ("/account/nav/groups".equals(path) ? navGroups(session.user) : profile(session.user)).toString());
        } else if ("GET".equals(method) && "/api/v1/legal/links".equals(path)) {
            JSONObject links = new JSONObject().put("utos", "https://legal.localhost/terms").put("privacy", "https://legal.localhost/privacy");
            return new Response(200, "application/json", new JSONObject().put("response", new JSONObject().put("links", links)).toString());
        }
        return new Response(404, "application/json", "{\"error\":\"not_found\"}");
    }

    private Response authorize(Map<String, String> params) {
        String redirectUri = params.get("redirect_uri");
        String alias = params.containsKey("login_hint") ? params.get("login_hint") : signedInAlias;
        User user = alias == null ? null : users.get(alias);
        if (redirectUri == null) {
            return new Response(400, "text/plain", "redirect_uri missing");
        }
        StringBuilder location = new StringBuilder(redirectUri).append(redirectUri.contains("?") ? '&' : '?');
        if (user == null) {
            location.append("error=access_denied");
        } else {
            String code = token("code");
            codes.put(code, new Grant(user, params.get("nonce")));
            location.append("code=").append(encode(code));
        }
        if (params.containsKey("state")) {
            location.append("&state=").append(encode(params.get("state")));
        }
        Response response = new Response(302, "text/html", "<a href=\"" + location + "\">continue</a>");
        response.location = location.toString();
        return response;
    }

    private Response token(Map<String, String> params) throws JSONException {
        String grantType = String.valueOf(params.get("grant_type"));
        if ("authorization_code".equals(grantType)) {
            Grant grant = codes.remove(String.valueOf(params.get("code")));
            if (grant == null) {
                return oauthError("invalid_grant");
            }
            // a device signing in another user keeps its device secret
            String deviceSecret = params.get("device_secret");
            Session session = newSession(grant.user, deviceSecrets.contains(deviceSecret) ? deviceSecret : null);
            return new Response(200, "application/json", tokens(session, grant.nonce).toString());
        }
        if ("urn:ietf:params:oauth:grant-type:token-exchange".equals(grantType)
                || "refresh_token".equals(grantType)) {
            Session session = findSession(params);
            if (session == null) {
                return oauthError("invalid_grant");
            }
            return new Response(200, "application/json", tokens(session, null).toString());
        }
        return oauthError("unsupported_grant_type");
    }

    /**
     * The session a refresh or exchange names: by its refresh token, whose device secret must match
     * the actor when one is sent, or else (an id token exchange) the session on the actor's device
     * of the user the id token names, a new one when that user has none there.
     */
    private Session findSession(Map<String, String> params) throws JSONException {
        String refreshToken = params.containsKey("refresh_token") ? params.get("refresh_token") : params.get("subject_token");
        String deviceSecret = params.get("actor_token");
        Session session = refreshToken == null ? null : sessionsByRefreshToken.get(refreshToken);
        if (session != null) {
            return deviceSecret == null || session.deviceSecret.equals(deviceSecret) ? session : null;
        }
        User user = refreshToken == null ? null : usersByIdToken.get(refreshToken);
        if (user == null || !deviceSecrets.contains(deviceSecret)) {
            return null;
        }
        for (Session candidate : sessionsByRefreshToken.values()) {
            if (candidate.user == user && candidate.deviceSecret.equals(deviceSecret)) {
                return candidate;
            }
        }
        return newSession(user, deviceSecret);
    }

    private Session newSession(User user, String deviceSecret) throws JSONException {
        Session session = new Session(user, deviceSecret);
        deviceSecrets.add(session.deviceSecret);
        // Each cookie names its domain, under which the SDK's web screens set it (syncCookies).
        session.cookies.put(new JSONObject().put("name", "T").put("value", "z=" + token("t") + "; Domain=.localhost; Path=/"));
        session.cookies.put(new JSONObject().put("name", "Y").put("value", "v=1&n=" + token("y") + "; Domain=.localhost; Path=/"));
        sessionsByRefreshToken.put(session.refreshToken, session);
        return session;
    }

    private JSONObject tokens(Session session, String nonce) throws JSONException {
        if (session.accessToken != null) {
            sessionsByAccessToken.remove(session.accessToken);
        }
        session.accessToken = token("at");
        sessionsByAccessToken.put(session.accessToken, session);
        // The answer says expires_in 3600 and the id token carries an exp one hour on, but no code
        // here checks time. An access token stays valid until its session's next token answer
        // replaces it or a revoke removes the session. A refresh token stays valid until it is
        // revoked.
        return new JSONObject()
                .put("token_type", "Bearer")
                .put("access_token", session.accessToken)
                .put("refresh_token", session.refreshToken)
                .put("expires_in", 3600)
                .put("id_token", idToken(session.user, nonce))
                .put("device_secret", session.deviceSecret)
                .put("cookies", session.cookies.toString())
                .put("tcrumb", token("crumb"));
    }

    private String idToken(User user, String nonce) throws JSONException {
        JSONObject claims = profile(user)
                .put("iss", "https://api.login.localhost")
                .put("alias", user.alias)
                .put("yid", user.alias)
                .put("iat", System.currentTimeMillis() / 1000)
                .put("exp", System.currentTimeMillis() / 1000 + 3600);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // The header names alg none and the third part is random text rather than a value computed
        // over the first two parts. So the token can only be recognised by lookup in
        // usersByIdToken, which keeps every id token it is given.
        String idToken = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(token("sig").getBytes(StandardCharsets.UTF_8));
        usersByIdToken.put(idToken, user);
        return idToken;
    }

    /** The account info screen's groups: the user's name and email. */
    private static JSONObject navGroups(User user) throws JSONException {
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("title", "Name").put("desc", user.givenName + " " + user.familyName))
                .put(new JSONObject().put("title", "Email").put("desc", user.email));
        return new JSONObject().put("groups", new JSONArray().put(new JSONObject().put("title", "Personal info").put("items", items)));
    }

    private static JSONObject profile(User user) throws JSONException {
        return new JSONObject()
                .put("sub", user.guid)
                .put("name", user.givenName + " " + user.familyName)
                .put("given_name", user.givenName)
                .put("family_name", user.familyName)
                .put("nickname", user.givenName)
                .put("email", user.email);
    }

    private static Response oauthError(String error) {
        return new Response(400, "application/json", "{\"error\":\"" + error + "\"}");
    }

    private static String token(String prefix) {
        byte[] bytes = new byte[18];
        RANDOM.nextBytes(bytes);
        return prefix + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> result = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("US-ASCII");
    }

    private static final class Response {
        final int code;
        final String contentType;
        final String body;
        String location;

        Response(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
