package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A web page's server (h5.web.example): GET /<name> answers the file data/web/<name> with its content type and a
 * Cache-Control header, or 404. A test's call can make the next answer stop halfway through its body, as a dropped
 * connection does.
 */
public final class WebEndpoints {
    private static final AtomicBoolean cutNext = new AtomicBoolean();

    private WebEndpoints() {
    }

    public static void cutNextAnswer() {
        cutNext.set(true);
    }

    public static void register() {
        StubServer.route("h5.web.example", "/", (request, exchange) -> {
            String name = request.uri.getPath().substring(1);
            Path file = StubServer.data("web/" + name);
            if (name.isEmpty() || name.contains("..") || !Files.isRegularFile(file)) {
                StubServer.send(exchange, 404, "text/plain", "no such file".getBytes("UTF-8"));
                return;
            }
            String type = name.endsWith(".js") ? "application/javascript; charset=utf-8"
                    : name.endsWith(".css") ? "text/css; charset=utf-8" : "text/html; charset=utf-8";
            exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
            byte[] body = Files.readAllBytes(file);
            if (cutNext.getAndSet(false)) {
                // Half the announced length; closing the exchange then drops the connection.
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                return;
            }
            StubServer.send(exchange, 200, type, body);
        });
    }
}
