package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** The remote config server: GET /remote/config?ns=NAMESPACE answers the keys of that namespace (data/remote_config.json). */
public final class ConfigEndpoints {
    private ConfigEndpoints() {
    }

    public static void register() {
        StubServer.route("config.service.example", "/remote/config", (request, exchange) -> {
            String ns = StubServer.query(request).get("ns");
            JsonElement values = JsonParser.parseString(StubServer.dataText("remote_config.json")).getAsJsonObject().get(ns == null ? "" : ns);
            if (values == null) {
                StubServer.send(exchange, 404, "application/json", "{}".getBytes("UTF-8"));
            } else {
                StubServer.json(exchange, values.toString());
            }
        });
    }
}
