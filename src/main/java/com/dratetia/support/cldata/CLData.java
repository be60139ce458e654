/*
 * Builds Retrofit services from interfaces annotated with HOST. create reads the annotation,
 * baseUrl picks and normalises the server address, and client supplies one shared OkHttp client
 * whose cache interceptor answers marked GET calls from the replies map. Signed services get a
 * copy of that client with the sign interceptor added after the cache one. OkHttp runs
 * interceptors in the order they were added, so a cached reply is looked up by the unsigned URL
 * and returned before any signing. All services share one reply store, so the same URL from two
 * services shares one kept reply.
 */
package com.dratetia.support.cldata;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dratetia.support.cldata.cache.CacheStrategy;
import com.dratetia.support.clutils.utils.SignUtils;

import org.cocos2dx.javascript.CustomApplication;
import org.cocos2dx.javascript.web.ApiHelper;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's Retrofit services. A service interface names its servers with {@link HOST}: the URL of the
 * app's environment (CustomApplication.sEnvironment: 0 release, or the host list's URL for its
 * dynamicHostKey; 1 pre; 2 test; release where one is left out). Replies are read as text or scalars,
 * else by Gson, and are handed to the callbacks on the main thread. Services with a signMethod send the
 * query "sign": the MD5 of their query and form fields, sorted by name as name=value joined by "&", and
 * the salt. A GET method with a {@link CacheStrategy} is answered from its kept reply while it is valid.
 */
public final class CLData {
    /** The signing salt, the same placeholder as the statistics upload's. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    /**
     * Kept replies keyed by the full request URL before signing, query included. The map is
     * concurrent because OkHttp runs interceptors on several threads at once.
     */
    private static final Map<String, KeptReply> replies = new ConcurrentHashMap<>();
    /**
     * Built once by client() and shared by every service.
     */
    private static OkHttpClient client;

    private CLData() {
    }

    /**
     * Same as create: each call builds a new Retrofit instance and service object.
     */
    public static <T> T getService(Class<T> service) {
        return create(service);
    }

    public static <T> T create(Class<T> service) {
        // Found by reflection, which works only because HOST is retained at runtime.
        HOST host = service.getAnnotation(HOST.class);
        if (host == null) {
            throw new IllegalArgumentException(service.getName() + " has no @HOST");
        }
        OkHttpClient http = client();
        // newBuilder keeps the shared client's cache interceptor and connection pool, so a signed
        // service adds only its signing step.
        if (host.signMethod() != 0) {
            http = http.newBuilder().addInterceptor(CLData::sign).build();
        }
        // Retrofit posts enqueue callbacks through this handler, so Callback methods run on the
        // main thread while the calls run on OkHttp's threads.
        Handler main = new Handler(Looper.getMainLooper());
        // Scalars comes first, so String and primitive return types are read as plain text; every
        // other type falls through to Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl(host))
                .client(http)
                .callbackExecutor(main::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /**
     * An empty result from the host list also falls back to releaseUrl below.
     */
    private static String baseUrl(HOST host) {
        String url;
        if (CustomApplication.sEnvironment == 2) {
            url = host.testUrl();
        } else if (CustomApplication.sEnvironment == 1) {
            url = host.preUrl();
        } else {
            url = TextUtils.isEmpty(host.dynamicHostKey()) ? host.releaseUrl()
                    : ApiHelper.getUrl(host.dynamicHostKey(), host.releaseUrl());
        }
        if (TextUtils.isEmpty(url)) {
            url = host.releaseUrl();
        }
        // Retrofit rejects a base URL without a trailing slash, so one is added: a base ending in
        // /api becomes one ending in /api/.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Synchronized so that first calls on two threads cannot each build a client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(CLData::cache).build();
        }
        return client;
    }

    /**
     * Runs after the cache interceptor, so only requests that really go to the server are signed.
     */
    private static Response sign(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // A TreeMap sorts fields by name. A form field with the same name as a query parameter
        // replaces it, and a repeated query name contributes only its first value.
        Map<String, String> fields = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            fields.put(name, url.queryParameter(name));
        }
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                fields.put(form.name(i), form.value(i));
            }
        }
        // Example: query b=2 and form a=1 give the text a=1&b=2, to which the salt is then
        // appended.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        String sign = SignUtils.sign(text + SIGN_SALT);
        // The sign is added to the query only, even for form posts, and is not part of the text it
        // signs.
        return chain.proceed(request.newBuilder().url(url.newBuilder().addQueryParameter("sign", sign).build()).build());
    }

    private static Response cache(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Retrofit tags each request with the service method that made it. Requests without that
        // tag, or whose method has no CacheStrategy, pass straight through.
        Invocation invocation = request.tag(Invocation.class);
        CacheStrategy strategy = invocation == null ? null : invocation.method().getAnnotation(CacheStrategy.class);
        if (strategy == null || strategy.value() == 0 || !"GET".equals(request.method())) {
            return chain.proceed(request);
        }
        String key = request.url().toString();
        KeptReply kept = replies.get(key);
        // A hit never touches the network: it is a new 200 reply carrying only the kept body and
        // content type, not the original headers. An expired entry stays in the map until it is
        // refetched and replaced below.
        if (kept != null && kept.expiry > System.currentTimeMillis()) {
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(kept.type, kept.body)).build();
        }
        Response response = chain.proceed(request);
        // Failed replies and empty bodies are never kept, so the next call asks the server again.
        if (!response.isSuccessful() || response.body() == null) {
            return response;
        }
        MediaType type = response.body().contentType();
        // bytes() consumes the body, so the reply handed on gets a fresh body built from the same
        // bytes.
        byte[] body = response.body().bytes();
        // Example: validityTime 30 with SECONDS keeps the reply for 30000 ms from now, while
        // validityTime 0 makes it stale at once.
        replies.put(key, new KeptReply(type, body,
                System.currentTimeMillis() + strategy.timeUnit().toMillis(strategy.validityTime())));
        return response.newBuilder().body(ResponseBody.create(type, body)).build();
    }

    /**
     * One kept reply: its content type, its whole body and the wall-clock millisecond after which
     * it is no longer used.
     */
    private static final class KeptReply {
        final MediaType type;
        final byte[] body;
        final long expiry;

        KeptReply(MediaType type, byte[] body, long expiry) {
            this.type = type;
            this.body = body;
            this.expiry = expiry;
        }
    }
}
