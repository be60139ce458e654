package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * The statistics server (track.example, track-test.example): takes the gzip JSON upload of ad events, checks
 * its sign (the digest of the JSON text and the app's salt), keeps the events and answers code 0 with the
 * ad-id config of data/statistic.json. The session value comes back in X-CL-Cake: the one the app sent in
 * CL-Cake, or a new one.
 */
public final class StatisticEndpoints {
    /** The salt that the app signs with (StatisticApi). */
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    private static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    /** Set by a test to make the server answer 503, as when it is down. */
    public static volatile boolean down;

    private StatisticEndpoints() {
    }

    public static void register() {
        StubServer.route("track.example", "/track/event", StatisticEndpoints::event);
        StubServer.route("track-test.example", "/track/event", StatisticEndpoints::event);
    }

    /** The events received with a valid sign, oldest first. */
    public static List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void event(StubServer.Recorded request, HttpExchange exchange) throws IOException {
        if (down) {
            StubServer.send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        String json = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(request.body))),
                StandardCharsets.UTF_8);
        if (!md5(json + SALT).equalsIgnoreCase(String.valueOf(StubServer.query(request).get("sign")))) {
            StubServer.json(exchange, "{\"code\":1001,\"msg\":\"bad sign\"}");
            return;
        }
        JsonArray received = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("event");
        for (JsonElement e : received) {
            events.add(e.getAsJsonObject());
        }
        String cake = request.header("CL-Cake");
        exchange.getResponseHeaders().set("X-CL-Cake", cake != null ? cake : UUID.randomUUID().toString());
        StubServer.json(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":" + StubServer.dataText("statistic.json") + "}");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
