package com.dratetia.support.cldata;

import org.cocos2dx.javascript.CustomApplication;
import org.cocos2dx.javascript.web.ApiHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the app's Retrofit services (String and Gson replies) on the base URL that the interface's @HOST names.
 */
public final class CLData {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private CLData() {
    }

    public static <T> T create(Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl(api))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }

    public static <T> T getService(Class<T> api) {
        return create(api);
    }

    /** The host list's URL of the service, else the URL of the environment (1 pre, 2 test), else the release URL. */
    static String baseUrl(Class<?> api) {
        HOST host = api.getAnnotation(HOST.class);
        if (host == null) {
            throw new IllegalArgumentException(api.getName() + " has no @HOST");
        }
        String url = CustomApplication.sEnvironment == 2 ? host.testUrl()
                : CustomApplication.sEnvironment == 1 ? host.preUrl() : host.releaseUrl();
        if (url.isEmpty()) {
            url = host.releaseUrl();
        }
        return host.dynamicHostKey().isEmpty() ? url : ApiHelper.getUrl(host.dynamicHostKey(), url);
    }
}
