package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The browser's servers: the passport login with a third party's auth code (users in data/browser_users.json; an
 * unknown code makes a new user), the custom DNS host list (its hosts go to this server's address), the pages on
 * h5.branonex.cn and the open API's post-check there. The upload and picture hosts are AdEndpoints'.
 */
public final class BrowserEndpoints {
    private static final Map<String, String> newUsers = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUid = new AtomicInteger(5001);

    public static void register() {
        StubServer.route("passport.service.example", "/login/third", BrowserEndpoints::login);
        StubServer.route("passport.service.example", "/test/login/third", BrowserEndpoints::login);
        StubServer.Endpoint dns = (request, exchange) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("dns")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonArray ips = new JsonArray();
                ips.add(exchange.getLocalAddress().getAddress().getHostAddress());
                item.add("ips", ips);
                list.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", list);
            StubServer.json(exchange, reply.toString());
        };
        StubServer.route("mixture.browser.example", "/dns/hosts", dns);
        StubServer.route("mixture.browser.example", "/test/dns/hosts", dns);
        StubServer.route("h5.branonex.cn", "/openapi/postcheck", (request, exchange) -> {
            boolean ok = "POST".equals(request.method) && request.body.length > 0;
            StubServer.send(exchange, ok ? 200 : 400, "text/plain", (ok ? "ok" : "empty").getBytes(StandardCharsets.UTF_8));
        });
        StubServer.route("h5.branonex.cn", "/", (request, exchange) -> {
            String title = request.uri.getPath().substring(1);
            String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + "<a href=\"dratetiaJSBridge://ui/setTitle?title=" + title + "\">title</a></body></html>";
            StubServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** code + type (20007) → {"code":1,"data":{"uid","new_user","token"}}; a fresh token each login. */
    private static void login(StubServer.Recorded request, com.sun.net.httpserver.HttpExchange exchange) throws Exception {
        Map<String, String> form = StubServer.form(request.bodyText());
        String code = form.get("code");
        JsonObject reply = new JsonObject();
        if (code == null || code.isEmpty() || !"20007".equals(form.get("type"))) {
            reply.addProperty("code", 0);
            reply.addProperty("msg", "invalid code or type");
            StubServer.json(exchange, reply.toString());
            return;
        }
        String uid = null;
        for (JsonElement e : data().getAsJsonArray("users")) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                uid = e.getAsJsonObject().get("uid").getAsString();
            }
        }
        boolean isNew = uid == null && !newUsers.containsKey(code);
        if (uid == null) {
            uid = newUsers.computeIfAbsent(code, c -> String.valueOf(nextUid.getAndIncrement()));
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("new_user", isNew ? "1" : "0");
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        reply.addProperty("code", 1);
        reply.add("data", user);
        StubServer.json(exchange, reply.toString());
    }

    private static JsonObject data() throws Exception {
        return JsonParser.parseString(StubServer.dataText("browser_users.json")).getAsJsonObject();
    }
}
