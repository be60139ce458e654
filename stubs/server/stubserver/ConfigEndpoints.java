package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The remote config server: GET /remote/config?ns=NAMESPACE answers the keys of that namespace (data/remote_config.json). */
public final class ConfigEndpoints {
    /** Values a test sets beside the data file's, for every namespace (the remote side of a test's case). */
    public static final Map<String, String> extra = new ConcurrentHashMap<>();

    private ConfigEndpoints() {
    }

    public static void register() {
        StubServer.route("config.service.example", "/remote/config", (request, exchange) -> {
            String ns = StubServer.query(request).get("ns");
            JsonElement values = JsonParser.parseString(StubServer.dataText("remote_config.json")).getAsJsonObject().get(ns == null ? "" : ns);
            if (values == null) {
                StubServer.send(exchange, 404, "application/json", "{}".getBytes("UTF-8"));
            } else {
                JsonObject answer = values.getAsJsonObject().deepCopy();
                extra.forEach(answer::addProperty);
                StubServer.json(exchange, answer.toString());
            }
        });
    }
}
