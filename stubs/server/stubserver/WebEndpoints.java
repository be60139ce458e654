package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A web page's server (h5.web.example): GET /<name> answers the file data/web/<name> with its content type and a
 * Cache-Control header, or 404.
 */
public final class WebEndpoints {
    private WebEndpoints() {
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
            StubServer.send(exchange, 200, type, Files.readAllBytes(file));
        });
    }
}
