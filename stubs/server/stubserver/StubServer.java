package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement for the app's servers (host list, passport, ad server, statistics, feedback, uploads, ...),
 * on this machine. It listens on ports 80 and 443 of the address that the hosts file
 * (-Djdk.net.hosts.file, made from stubs/hosts) gives the app's host names, so the code's own URLs reach it.
 * Each area registers its endpoints by host and path prefix; every request is kept for tests to read.
 */
public final class StubServer {
    /** One request as it reached the server. */
    public static final class Recorded {
        public final String host;
        public final String method;
        public final URI uri;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Recorded(String host, String method, URI uri, Map<String, List<String>> headers, byte[] body) {
            this.host = host;
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An endpoint: answers the recorded request on the exchange. */
    public interface Endpoint {
        void handle(Recorded request, HttpExchange exchange) throws Exception;
    }

    private static final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private static final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once per JVM, with every area's endpoints. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // The areas of the app's servers: every class XxxEndpoints in stubs/server/stubserver adds its routes.
        File[] areas = new File("stubs/server/stubserver").listFiles((dir, name) -> name.endsWith("Endpoints.java"));
        for (File area : areas == null ? new File[0] : areas) {
            Class.forName("stubserver." + area.getName().replace(".java", "")).getMethod("register").invoke(null);
        }

        InetAddress address = InetAddress.getByName(stubAddress());
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    /** Adds an endpoint for a host name (or "*" for any) and a path prefix. */
    public static void route(String host, String pathPrefix, Endpoint endpoint) {
        routes.put(host + pathPrefix, endpoint);
    }

    /** The requests received so far, oldest first. */
    public static List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        requests.clear();
    }

    /** A file of the server's own data, under stubs/server/data. */
    public static Path data(String name) {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"), name);
    }

    public static String dataText(String name) throws IOException {
        return new String(Files.readAllBytes(data(name)), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The query parameters of a request, decoded. */
    public static Map<String, String> query(Recorded request) {
        return form(request.uri.getRawQuery());
    }

    /** Decodes a query string or a form body. */
    public static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        return java.net.URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Recorded request = new Recorded(host, exchange.getRequestMethod(), exchange.getRequestURI(),
                    new LinkedHashMap<>(exchange.getRequestHeaders()), readAll(exchange.getRequestBody()));
            requests.add(request);
            Endpoint endpoint = find(host, exchange.getRequestURI().getPath());
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                endpoint.handle(request, exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Endpoint find(String host, String path) {
        Endpoint best = null;
        int bestLength = -1;
        for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
            String key = e.getKey();
            int slash = key.indexOf('/');
            String routeHost = key.substring(0, slash);
            String prefix = key.substring(slash);
            if ((routeHost.equals("*") || routeHost.equals(host)) && path.startsWith(prefix)
                    && prefix.length() > bestLength) {
                best = e.getValue();
                bestLength = prefix.length();
            }
        }
        return best;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The address that the hosts file gives the app's host names. */
    private static String stubAddress() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return line.split("\\s+")[0];
                }
            }
        }
        return "127.0.0.1";
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
