/*
 * Tests BasicAsyncTask end to end. Each test starts a loopback HTTP server that records the query
 * and the Cookie header and answers with a name holding its hit count. The test then runs a
 * request through ItemService and collects what the callback receives. The hit count in the name
 * shows whether a reply came from the network or was kept from an earlier call. run starts the
 * task and pumps the Robolectric main looper until the expected number of callbacks has arrived.
 */
package cn.pelsanex.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.pelsanex.core.enums.CacheType;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.CacheUtil;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.hkdeals.app.AppStructure;
import com.yahoo.hkdeals.model.service.BannerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A shop API request through BasicAsyncTask and Service against a loopback server, parsed the
 * way the app's services parse it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicAsyncTaskTest {

    public static class ItemRequest extends ServiceRequest {
        /**
         * Sent as the Cookie header, not in the query, as getReachesCallbackWithParsedResponse
         * checks.
         */
        public String cookie;
        public String limit;
    }

    public static class ItemsRequest extends ServiceRequest {
        /**
         * A list field, which listFieldGoesAsItsValues expects to be sent as a JSON array in the
         * query.
         */
        public List<String> ids = Arrays.asList("P1", "P2");
    }

    public static class OrderRequest extends ServiceRequest {
        public String json;
    }

    public static class ItemResponse extends ServiceResponse {
        public String name;
    }

    /** Built like the app's services: body and status split on "resCode:". */
    static class ItemService extends Service {
        private final String url;

        ItemService(String url) {
            this(RequestType.GET, url);
        }

        ItemService(RequestType type, String url) {
            super(type);
            this.url = url;
        }

        @Override
        protected ServiceResponse execute(ServiceRequest request) {
            String json = request(mType, url, request);
            ServiceResponse response = new ServiceResponse();
            if (json != null) {
                // The assertions expect the text before resCode: to be the body and the rest to be
                // the status. For example, {"name":"lamp 1"}resCode:200 gives name lamp 1 and code
                // 200. An empty body leaves a plain ServiceResponse, as with the unreachable
                // server.
                String[] parts = json.split("resCode:");
                if (!parts[0].isEmpty()) {
                    response = gson.fromJson(parts[0], ItemResponse.class);
                }
                response.resCode = parts[1];
            }
            return response;
        }
    }

    private HttpServer server;
    private final AtomicReference<String> seenQuery = new AtomicReference<>();
    private final AtomicReference<String> seenCookie = new AtomicReference<>();
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back, so tests never clash over
        // a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/items", exchange -> {
            hits.incrementAndGet();
            seenQuery.set(exchange.getRequestURI().getRawQuery());
            seenCookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
            // The body names the hit count, so the first reply is lamp 1 and the second lamp 2.
            byte[] body = ("{\"name\":\"lamp " + hits.get() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // CacheUtil gets the Robolectric application before any task runs, for the cache types
        // that keep replies.
        CacheUtil.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/items";
    }

    private static List<ServiceResponse> run(ServiceRequest request, Service service, CacheType cacheType, int expected) {
        List<ServiceResponse> received = new ArrayList<>();
        BasicAsyncTask.executeParallel(new BasicAsyncTask(request, service, cacheType,
                object -> received.add((ServiceResponse) object)));
        // Waits up to 10 seconds and idles the main looper each round so callbacks posted to it
        // run. The assert then fails on too few callbacks, or on too many if extras arrived before
        // the loop ended.
        long deadline = System.currentTimeMillis() + 10000;
        while (received.size() < expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, received.size());
        return received;
    }

    @Test
    public void getReachesCallbackWithParsedResponse() {
        ItemRequest request = new ItemRequest();
        request.cookie = "Y=abc";
        request.limit = "5";

        ServiceResponse response = run(request, new ItemService(url()), CacheType.DEFAULT_NET, 1).get(0);

        assertTrue(response instanceof ItemResponse);
        assertEquals("lamp 1", ((ItemResponse) response).name);
        assertEquals("200", response.resCode);
        assertSame(request, response.getPristineRequestData());
        assertFalse(response.isFromAppCache());
        // Only limit reaches the query, because cookie went out as a header.
        assertEquals("limit=5", seenQuery.get());
        assertEquals("Y=abc", seenCookie.get());
    }

    @Test
    public void listFieldGoesAsItsValues() throws Exception {
        run(new ItemsRequest(), new ItemService(url()), CacheType.DEFAULT_NET, 1);

        // The raw query is percent-encoded, so it is decoded before the comparison.
        assertEquals("ids=[\"P1\",\"P2\"]", URLDecoder.decode(seenQuery.get(), "UTF-8"));
    }

    @Test
    public void unreachableServerGivesResponseWithFailedCode() throws IOException {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }

        ServiceResponse response = run(new ItemRequest(), new ItemService("http://127.0.0.1:" + closedPort + "/items"),
                CacheType.DEFAULT_NET, 1).get(0);

        assertEquals("-1", response.resCode);
        // No ItemResponse means no body was parsed; only the code -1 was set.
        assertFalse(response instanceof ItemResponse);
    }

    @Test
    public void missedKeptReplyGivesNoResponseToTheBannerService() {
        // The Kotlin services split the reply at once: a miss gave them null, and they threw.
        AppStructure.init(RuntimeEnvironment.getApplication());
        assertNull(new BannerService(RequestType.GET).call(new ItemRequest(), CacheType.CACHE_AND_NET, true));
    }

    @Test
    public void cacheAndNetHandsKeptReplyFirstThenNetwork() {
        ItemRequest request = new ItemRequest();
        request.limit = "7";
        // The first call stores lamp 1, from hit 1, as the kept reply.
        run(request, new ItemService(url()), CacheType.CACHE_AND_NET, 1);

        // The same request again yields two callbacks: the kept lamp 1 first, then lamp 2 from hit
        // 2.
        List<ServiceResponse> received = run(request, new ItemService(url()), CacheType.CACHE_AND_NET, 2);

        assertTrue(received.get(0).isFromAppCache());
        assertEquals("lamp 1", ((ItemResponse) received.get(0)).name);
        assertFalse(received.get(1).isFromAppCache());
        assertEquals("lamp 2", ((ItemResponse) received.get(1)).name);
    }

    @Test
    public void cacheAndNetPostGetsNoKeptReplyOfAnotherJsonBody() {
        OrderRequest first = new OrderRequest();
        first.json = "{\"item\":\"P1\"}";
        run(first, new ItemService(RequestType.POST, url()), CacheType.CACHE_AND_NET, 1);
        OrderRequest second = new OrderRequest();
        second.json = "{\"item\":\"P2\"}";

        // A different JSON body must miss the kept reply, so exactly one callback arrives, from
        // the network on hit 2.
        ServiceResponse response = run(second, new ItemService(RequestType.POST, url()), CacheType.CACHE_AND_NET, 1).get(0);

        assertFalse(response.isFromAppCache());
        assertEquals("lamp 2", ((ItemResponse) response).name);
    }
}
