package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad server (data/ads.json): the zones' ads and the preload list (msg/supplier/msgs), the splash
 * screenshot report (adapi/screen), tracking reports (/report/...), the files under picture.example
 * (data/ad/ and the uploads), the upload (upload3.php) and the GDT click-URL resolution.
 */
public final class AdEndpoints {
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private AdEndpoints() {
    }

    public static void register() {
        for (String host : new String[]{"msg.adhost.example", "msg-test.adhost.example"}) {
            StubServer.route(host, "/msg/supplier/msgs", (request, exchange) -> StubServer.json(exchange, ads(StubServer.query(request))));
            StubServer.route(host, "/adapi/screen", (request, exchange) -> {
                Map<String, String> form = StubServer.form(request.bodyText());
                boolean ok = form.get("imageURL") != null && uploads.containsKey(form.get("imageURL"));
                StubServer.json(exchange, "{\"code\":" + (ok ? 0 : 1) + "}");
            });
            StubServer.route(host, "/report/", (request, exchange) -> StubServer.send(exchange, 200, "text/plain", new byte[0]));
        }
        StubServer.route("picture.example", "/", (request, exchange) -> {
            String name = request.uri.getPath().substring(1);
            byte[] body = uploads.containsKey(name) ? uploads.get(name) : file(name);
            if (body == null) {
                StubServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/octet-stream", body);
            }
        });
        StubServer.route("upload.photos.example", "/upload3.php", (request, exchange) -> {
            byte[] file = filePart(request);
            if (file == null || file.length == 0) {
                StubServer.json(exchange, "{\"code\":1,\"msg\":\"no file\"}");
                return;
            }
            String temp = "upload/" + md5(file) + ".jpg";
            uploads.put(temp, file);
            StubServer.json(exchange, "{\"code\":0,\"data\":{\"temp\":\"" + temp + "\"}}");
        });
        StubServer.route("c.gdt.example", "/", (request, exchange) -> {
            Map<String, String> query = StubServer.query(request);
            JsonElement landing = data().getAsJsonObject("gdtClicks").get(String.valueOf(query.get("aid")));
            if (landing == null) {
                StubServer.json(exchange, "{\"ret\":1}");
            } else if ("1".equals(query.get("acttype"))) {
                JsonObject data = new JsonObject();
                data.addProperty("clickid", md5((query.get("aid") + request.uri).getBytes(StandardCharsets.UTF_8)).substring(0, 16));
                data.addProperty("dstlink", landing.getAsString());
                StubServer.json(exchange, "{\"ret\":0,\"data\":" + data + "}");
            } else {
                exchange.getResponseHeaders().set("Location", landing.getAsString());
                StubServer.send(exchange, 302, "text/plain", new byte[0]);
            }
        });
    }

    /** The reply for the asked zones: their ads, and the preload items of those zones not yet preloaded. */
    private static String ads(Map<String, String> query) throws IOException {
        JsonObject all = data();
        JsonObject zones = all.getAsJsonObject("zones");
        List<String> ids = Arrays.asList(String.valueOf(query.get("zoneIds")).split(","));
        Set<String> preloaded = new HashSet<>(Arrays.asList(String.valueOf(query.get("preloadedKeys")).split(",")));
        JsonObject data = new JsonObject();
        for (String id : ids) {
            if (zones.has(id)) {
                data.add(id, zones.get(id));
            }
        }
        JsonArray preload = new JsonArray();
        for (JsonElement element : all.getAsJsonArray("preload")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            boolean asked = false;
            for (JsonElement zone : item.getAsJsonArray("zoneids")) {
                asked |= ids.contains(zone.getAsString());
            }
            byte[] file = file(item.remove("file").getAsString());
            if (asked && file != null && !preloaded.contains(item.get("key").getAsString())) {
                item.addProperty("md5", md5(file));
                item.addProperty("resourceURL", "https://picture.example/" + element.getAsJsonObject().get("file").getAsString());
                preload.add(item);
            }
        }
        JsonObject oob = new JsonObject();
        oob.add("preload", preload);
        oob.addProperty("cookie", "zones=" + String.join(".", ids));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.addProperty("interval", 30);
        reply.add("data", data);
        reply.add("oob", oob);
        return reply.toString();
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(StubServer.dataText("ads.json")).getAsJsonObject();
    }

    private static byte[] file(String name) throws IOException {
        Path path = StubServer.data(name).normalize();
        return name.contains("..") || !Files.isRegularFile(path) ? null : Files.readAllBytes(path);
    }

    /** The bytes of the multipart part that carries a file name. */
    private static byte[] filePart(StubServer.Recorded request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(mark))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("filename=")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
