/*
 * Stand-in for the web services the app calls, for the tests and the start command: the flight
 * data service api.travelpayouts.com, the hotel service engine.hotellook.com and the image hosts
 * cdn.mphoto.hotellook.com, cdn.photo.hotellook.com and pics.avs.io. A plain HTTP server on
 * 127.0.0.1, used as the JVM's HTTP proxy (http.proxyHost / http.proxyPort), so requests arrive
 * with absolute URIs and are dispatched on host and path. Every answer is computed from the request
 * and the stub's own small data table (StubData).
 */
package travelstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TravelStub {

    private static final Pattern CLICK = Pattern.compile("/v1/flight_searches/([^/]+)/clicks/([^/]+)\\.json");

    private final HttpServer server;
    private final ExecutorService executor;
    private final FlightService flights = new FlightService();
    private final HotelService hotels = new HotelService();
    private final ImageService images = new ImageService();

    private TravelStub(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the stub on 127.0.0.1 at the port, 0 for any free port. */
    public static TravelStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        final AtomicInteger count = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "travelstub-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        final TravelStub stub = new TravelStub(server, executor);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final TravelStub stub = start(port);
        System.out.println(stub.port());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                stub.stop();
            }
        });
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                OutputStream os = exchange.getResponseBody();
                os.write(reply.body);
                os.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                return Reply.notFound();
            }
            host = host.replaceFirst(":\\d+$", "");
        }
        host = host.toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        boolean get = method.equals("GET") || method.equals("HEAD");

        if (host.equals("api.travelpayouts.com")) {
            if (path.equals("/v1/flight_search") && method.equals("POST")) {
                return flights.search(readBody(exchange.getRequestBody()));
            }
            if (path.equals("/v1/flight_search_results") && get) {
                return flights.results(query);
            }
            if (path.equals("/v1/prices/cheap") && get) {
                return flights.cheap(query);
            }
            Matcher m = CLICK.matcher(path);
            if (m.matches() && get) {
                return flights.click(m.group(1), m.group(2));
            }
        } else if (host.equals("engine.hotellook.com") && get) {
            if (path.equals("/api/v2/lookup.json")) {
                return hotels.lookup(query);
            }
            if (path.equals("/api/v2/search/start.json")) {
                return hotels.start(query);
            }
            if (path.equals("/api/v2/search/getResult.json")) {
                return hotels.result(query);
            }
        } else if (get) {
            // Any GET or HEAD for a host other than the two API hosts goes to the image service,
            // not just the three image hosts, whereas a real HTTP proxy would forward the request
            // to the named host.
            return images.image(host, path);
        }
        // An unmatched path or method on an API host, or a non-GET on the hotel host, gets the
        // stub's not-found reply instead of being passed on to the real service as a proxy would.
        return Reply.notFound();
    }

    /** Query parameters, decoded; the first value of a repeated name wins. */
    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!out.containsKey(name)) {
                out.put(name, value);
            }
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
