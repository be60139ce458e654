package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The feedback server (promotion.feedback.example, promotion-test.feedback.example; the photo upload that
 * goes with it is the ad server's upload3.php). Every request must carry the app's sign (the MD5 of its query
 * and form fields sorted as name=value joined by "&", and the salt). getCategories answers the categories of
 * data/feedback.json; submit keeps a feedback whose category and sub-categories are known and whose content
 * is not empty, and a category with an automatic reply there gets it, unread; getList answers a page of the
 * kept feedback, newest first, and marks the replies in it read; isReadCheck counts the unread replies.
 */
public final class FeedbackEndpoints {
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    private static final List<JsonObject> feedback = new ArrayList<>();
    private static final List<JsonObject> unread = new ArrayList<>();

    private FeedbackEndpoints() {
    }

    public static void register() {
        for (String host : new String[]{"promotion.feedback.example", "promotion-test.feedback.example"}) {
            StubServer.route(host, "/feedBack/", FeedbackEndpoints::answer);
        }
    }

    private static synchronized void answer(StubServer.Recorded request, HttpExchange exchange) throws IOException {
        Map<String, String> fields = new TreeMap<>(StubServer.query(request));
        String sign = fields.remove("sign");
        if ("POST".equals(request.method)) {
            fields.putAll(StubServer.form(request.bodyText()));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        if (!StatisticEndpoints.md5(text + SALT).equalsIgnoreCase(String.valueOf(sign))) {
            reply(exchange, -1, "bad sign", null);
            return;
        }
        JsonObject data = JsonParser.parseString(StubServer.dataText("feedback.json")).getAsJsonObject();
        String action = request.uri.getPath().substring("/feedBack/".length());
        if (action.equals("getCategories")) {
            JsonObject categories = new JsonObject();
            categories.add("categories", data.get("categories"));
            reply(exchange, 1, "ok", categories);
        } else if (action.equals("submit")) {
            submit(exchange, fields, data);
        } else if (action.equals("getList")) {
            int page = Math.max(1, parse(fields.get("currentPage"), 1));
            int size = Math.max(1, parse(fields.get("pageSize"), 10));
            JsonArray list = new JsonArray();
            for (int i = feedback.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
                list.add(feedback.get(i));
                unread.remove(feedback.get(i));
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", feedback.size());
            result.add("list", list);
            reply(exchange, 1, "ok", result);
        } else if (action.equals("isReadCheck")) {
            JsonObject result = new JsonObject();
            result.addProperty("unread", unread.size());
            reply(exchange, 1, "ok", result);
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void submit(HttpExchange exchange, Map<String, String> form, JsonObject data) throws IOException {
        JsonObject category = child(data.getAsJsonArray("categories"), form.get("category"));
        String content = form.get("content");
        if (category == null || content == null || content.trim().isEmpty()) {
            reply(exchange, -1, category == null ? "unknown category" : "empty content", null);
            return;
        }
        for (String level : new String[]{"subCategory", "subCategory3"}) {
            String id = form.get(level);
            if (id != null && !id.isEmpty()) {
                category = child(category.getAsJsonArray("children"), id);
                if (category == null) {
                    reply(exchange, -1, "unknown " + level, null);
                    return;
                }
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(feedback.size() + 1));
        item.addProperty("category", form.get("category"));
        item.addProperty("content", content);
        item.addProperty("imageUrl", form.get("imageUrl"));
        item.addProperty("time", System.currentTimeMillis());
        JsonElement autoReply = data.getAsJsonObject("autoReplies").get(form.get("category"));
        if (autoReply != null) {
            item.addProperty("reply", autoReply.getAsString());
            unread.add(item);
        }
        feedback.add(item);
        JsonObject result = new JsonObject();
        result.addProperty("id", item.get("id").getAsString());
        reply(exchange, 1, "ok", result);
    }

    private static JsonObject child(JsonArray categories, String id) {
        for (int i = 0; categories != null && i < categories.size(); i++) {
            JsonObject category = categories.get(i).getAsJsonObject();
            if (category.get("id").getAsString().equals(id)) {
                return category;
            }
        }
        return null;
    }

    private static int parse(String number, int fallback) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void reply(HttpExchange exchange, int code, String msg, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        StubServer.json(exchange, reply.toString());
    }
}
