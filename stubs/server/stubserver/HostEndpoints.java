package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The passport server's host list: GET /app/host/ answers the service hosts of the environment asked for
 * (env > 0: test, else production; stubs/server/data/hosts.json), encrypted with the key and IV of the app's
 * settings (src/main/res/values/settings.xml), as {"code":1,"data":{"hosts":"<Base64>"}}.
 */
public final class HostEndpoints {
    public static void register() {
        StubServer.route("passport.service.example", "/app/host/", (request, exchange) -> {
            String env = StubServer.query(request).getOrDefault("env", "0");
            JsonObject all = JsonParser.parseString(StubServer.dataText("hosts.json")).getAsJsonObject();
            String hosts = all.get(Integer.parseInt(env) > 0 ? "test" : "prod").toString();
            JsonObject data = new JsonObject();
            data.addProperty("hosts", Base64.getEncoder().encodeToString(encrypt(hosts)));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            reply.add("data", data);
            StubServer.json(exchange, reply.toString());
        });
    }

    static byte[] encrypt(String text) throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(setting(settings, "host_cipher_key"), "AES"),
                new IvParameterSpec(setting(settings, "host_cipher_iv")));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] setting(String settings, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(settings);
        if (!m.find()) {
            throw new IllegalStateException("no setting " + name);
        }
        return m.group(1).getBytes(StandardCharsets.UTF_8);
    }
}
